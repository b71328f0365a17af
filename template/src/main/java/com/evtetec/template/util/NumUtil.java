/*
 * Static helpers that turn loosely typed values into BigDecimal and divide them, returning a
 * percent string, a two-decimal string or a rounded int. A zero divisor gives a zero result
 * instead of an exception, and a null argument gives "" or 0.
 */
package com.evtetec.template.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumUtil {
	 public static BigDecimal toBig(Object o) {  
	        // Null, "" and "NaN" become zero; any other text that BigDecimal cannot parse throws
	        // NumberFormatException.
	        return (o == null || o.toString().equals("") || o.toString().equals("NaN")) ? new BigDecimal(0) : new BigDecimal(o.toString());  
	    }  
	  
	    public static String getPercent(Object dividend, Object divisor) // 求百分比,精确到分位  
	    {  
	        if (dividend != null && divisor != null) {  
	            NumberFormat nf = NumberFormat.getPercentInstance();  
	            nf.setMaximumFractionDigits(2);  
	            BigDecimal b1 = toBig(dividend), b2 = toBig(divisor), bv;  
	            // BigDecimal.equals compares scale too, so "0" and "0.0" are tested separately;
	            // signum catches a zero divisor at any scale.
	            if (b1.equals(toBig(0)) || b2.equals(toBig(0)))  
	                return "0.00%";  
	            else if (b1.equals(toBig(0.0)) || b2.equals(toBig(0.0)) || b2.signum() == 0)  
	                return "0.00%";  
	            // Four places rounded toward zero, so 1/3 gives 0.3333, which the percent format
	            // shows as 33.33%.
	            bv = b1.divide(b2, 4, BigDecimal.ROUND_DOWN);  
	            return nf.format(bv);  
	        }  
	        return "";  
	    }  
	  
	    public static String divideNumber(Object dividend, Object divisor) // 精确到两位小数  
	    {  
	        if (dividend != null && divisor != null) 
	        {  
	            BigDecimal b1 = toBig(dividend), b2 = toBig(divisor), bv;  
	            if (b1.equals(toBig(0)) || b2.equals(toBig(0)) || b2.signum() == 0)  {
	                return "0";  
	            }
	            // Truncates toward zero: 10/3 gives "3.33" and -10/3 gives "-3.33".
	            bv = b1.divide(b2, 2, BigDecimal.ROUND_DOWN);  
	            return bv.toString();  
	        }  
	        return "";  
	    } 
	    
	    public static int averageNumber(Object dividend, Object divisor) // 平均数计算  
	    {  
	        if (dividend != null && divisor != null) {   
	            BigDecimal b1 = toBig(dividend), b2 = toBig(divisor), bv;  
	            if (b1.equals(toBig(0)) || b2.equals(toBig(0)) || b2.signum() == 0)  
	                return 0;  
	            // Half-up rounding to a whole number, so 7/2 gives 4.
	            bv = b1.divide(b2, 0, BigDecimal.ROUND_HALF_UP);  
	            return bv.intValue();  
	        }  
	        return 0;  
	    } 
}
