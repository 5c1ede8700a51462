/*
 * Holds one scanned beacon's identity, signal values and estimated distance; the scanning service
 * fills the fields and calls calculateAccuracy to set dist.
 */
package com.dorlevel.rongmansion.pojo;

import java.io.Serializable;

public class BLEInfo implements Serializable{
	
	private static final long serialVersionUID = 3089619187640727717L;
	
	public String name;
	public String addr;
	public int rssi;
	public int major;
	public int minor;
	public String uuid;
	public int mp;
	public double dist;
	public String content;
	@Override
	public String toString(){
		
		content="name:"+name+",uuid:"+uuid+",rssi:"+rssi+",主号："+major+",次号："+minor+",强度："+mp+",距离："+dist;
		return content;
	}
	// 计算距离  
    public double calculateAccuracy(int mp, int rssi) {  
        double dist = 0;  
        if (rssi == 0) {  
            return -1.0;  
        }  
        // Both values are negative in practice, so the ratio is positive: rssi -59 with mp -59
        // gives ratio 1.0 and 0.89976 + 0.111 = 1.01076, while rssi -50 gives about 0.85 and
        // 0.85^10 is about 0.19.
        double ratio = rssi*1.0/mp; 
        if (ratio < 1.0) {  
            dist =  Math.pow(ratio,10);  
        }else {  
            dist =  0.89976*Math.pow(ratio,7.7095) + 0.111;  
        }  
        return dist;  
    } 

}
