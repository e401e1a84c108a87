/*
 * Derives a center code from a service code by taking the text before its first '.' or '_'.
 */
package com.ai.aif.csf.servicerouter.naming.rule;

import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.servicerouter.constants.RouterConstants;

import java.util.HashSet;
import java.util.Set;

public class ServiceCodeRule
{
    private static final Set<Character> SEPERATORS;
    
    static{
        SEPERATORS = new HashSet<Character>();
        SEPERATORS.add(RouterConstants.CenterCodeSeperator.DOT);
        SEPERATORS.add(RouterConstants.CenterCodeSeperator.UNDERLINE);
    }
    
    /**
     * 
     * description: 根据serviceCode获取中心标识
     * @param serviceCode
     * @return 第一个分隔符之前的部分，没有分隔符时为空串
     */
    public static String getCenterByServiceCode(String serviceCode)
    {
        if (StringUtils.isEmpty(serviceCode))
        {
            return "";
        }
        
        int index = -1;
        char[] chars = serviceCode.toCharArray();
        // Scans left to right and stops at the first separator of either kind. For example,
        // "crm_order.query" gives index 3 and so "crm", while "crmquery" has no separator and
        // gives an empty string, as an empty code does.
        for (int i=0; i<chars.length; i++)
        {
            if (SEPERATORS.contains(chars[i]))
            {
                index = i;
                break;
            }
        }
        
        if (index == -1)
        {
            return "";
        }
        
        return StringUtils.substring(serviceCode, 0, index);
    }
}
