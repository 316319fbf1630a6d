package com.mirilia.utils;

import java.util.Random;

public class RandomNumUtils {  
    /** 
     * 获得从0到maxNum的随机整数值，包括0，不包括maxNum；maxNum不大于0时返回0
     * @param maxNum
     * @param isflag 未使用
     * @return int
     */  
    public static int getRandomNumber(int maxNum, boolean isflag){  
    	if(maxNum<=0){
    		return 0;
    	}
        // A new generator is made per call. A maxNum of 1 always gives 0.
        Random generator = new Random();  
        return generator.nextInt(maxNum);  
        
    }
}
