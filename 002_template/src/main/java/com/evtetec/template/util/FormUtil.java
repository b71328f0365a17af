package com.evtetec.template.util;

import com.evtetec.common.collect.Lists;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.organization.IOrganizationQuery;
import com.evtetec.organization.OrganizationFactory;
import com.evtetec.util.DateUtil;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class FormUtil {
	/**  存储请求 */
	private static final ThreadLocal<HttpServletRequest> contextHolder = new ThreadLocal<HttpServletRequest>();
	
	/**
	 * 替换系统code
	 *   
	 */
	public static String systemCodeReplaceValue(String text) {
		Context context = ContextFactory.getContext();
		
		// Placeholders such as |userId| match in any case. Values pass to replaceAll, so a "$" or
		// "\" in them is read as a group reference.
		text = replaceStringNotUnix(text,"\\|userId\\|", context.getUserId());
		text = replaceStringNotUnix(text,"\\|userName\\|", context.getUserName());
		text = replaceStringNotUnix(text,"\\|deptId\\|", context.getDeptId());
		text = replaceStringNotUnix(text,"\\|deptName\\|", context.getDeptName()); 
		text = replaceStringNotUnix(text,"\\|tenantcode\\|", context.getTenantCode()); 
		
		IOrganizationQuery orgInt = OrganizationFactory.getOrgQueryInstance();
		String allUserId = orgInt.getUserAllIdsInfo(context.getUserId());
		// Turns the comma list into quoted items, e.g. "1,2" becomes "'1','2'".
		allUserId = "'"+allUserId.replace(",", "','")+"'";
		text = replaceStringNotUnix(text,"\\|allUserId\\|", allUserId); 
		text = replaceStringNotUnix(text, "\\|date\\|", DateUtil.getYearMonthDay());
		text = replaceStringNotUnix(text, "\\|dateTime\\|", DateUtil.getNow());
		
		return text;
	}
	
	/**
	 * 替换session code
	 *    
	 */
	public static String sessionCodeReplaceValue(String text) {
		Context context = ContextFactory.getContext();
		// Each |name| pair is read as a session attribute name. The search is non-greedy and
		// resumes after the closing bar, so "|a|b|c|" yields a and c, not b.
		List<String> list = getStringByReg(text, "\\|", "\\|");
		if(null != list && list.size() > 0){
			for(String para : list){
				text = replaceStringNotUnix(text,"\\|"+para+"\\|",
						ObjectUtil.nullToString(context.getSessionAttribute(para)));
			}
		}
		return text;
	}
	
	/**
	 * 替换编码规则
	 */
	public static String serialStyleReplaceValue(String text) {
		// The substrings expect getNow to start with "yyyy-MM-dd".
		String dateTime = DateUtil.getNow();
		
		// Matching here is case-sensitive, so {year} (two digits) and {Year} (four digits) stay
		// distinct.
		text = replaceStringUnix(text,"\\{year\\}", dateTime.substring(2, 4));//年(两位)
		text = replaceStringUnix(text,"\\{Year\\}", dateTime.substring(0, 4));//年(四位)
		text = replaceStringUnix(text,"\\{month\\}", dateTime.substring(5, 7));//月
		text = replaceStringUnix(text,"\\{day\\}", dateTime.substring(8, 10));//日
		
		return text;
	}
	
	/** unix替换 */
	public static String replaceStringUnix(String source, String oldstring,String newstring) {
		Pattern pattern = Pattern.compile(oldstring, Pattern.CANON_EQ);
		Matcher matcher = pattern.matcher(source);
		String result = matcher.replaceAll(newstring);
		return result;
	}
	
	/** 正常替换 */
	public static String replaceStringNotUnix(String source,String oldstring, String newstring) {
		Pattern pattern = Pattern.compile(oldstring, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(source);
		String result = matcher.replaceAll(newstring);
		return result;
	}
	
	/** 根据正则表达式获取多个字符串中间值 */
	public static List<String> getStringByReg(String source,String first,String second) {
		List<String> list = Lists.newArrayList();
		Pattern pattern = Pattern.compile(first + "(.*?)" + second);
		Matcher matcher = pattern.matcher(source);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}
	
	/**
	 * 数据是否存在数组
	 *  
	 */
	public static boolean isExistArray(String val,String[] arrays){
		boolean isExist = false;
		if(null != arrays){
			isExist = Arrays.asList(arrays).contains(val);
		}
		return isExist;
	}
	
	/**
	 * 字符前置0(对int类型长度处理)
	 */
	public static String intZerofill(int number, int length) {
		// Pads or truncates to exactly length digits, e.g. (7,3) gives "007" and (1234,3) gives
		// "234".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumIntegerDigits(length); 
		nf.setMinimumIntegerDigits(length);
		return nf.format(number);
	}
	
	public static void setRequest(HttpServletRequest request) {
        contextHolder.set(request);
    }
	
	public static HttpServletRequest getRequest() {
        return contextHolder.get();
    }
		
}
