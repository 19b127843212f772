package com.tencent.mtt.miniqb.base.ui.addressbar;

import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;

public class SearchDataItem {
	/**类型 */
	public final static byte TYPE_NORMAL_URL = 0; 
	public final static byte TYPE_PART_URL = 1; 
	public final static byte TYPE_INPUT_HISTORY = 2; 	
	public final static byte TYPE_SEARCH = 3;
	public final static byte TYPE_BOOKMARK = 4;
	public final static byte TYPE_FAST_LINK = 5;
	public final static byte TYPE_TOP_SITE = 6;
	public final static byte TYPE_SMARTBOX = 7;
	public final static byte TYPE_HTTP_URL = 8;		//与TYPE_NORMAL_URL不同在于，不含http
	public final static byte TYPE_AUTO_URL = 9;		//自动填充地址
	public final static byte TYPE_HOT_WORD = 10;		//搜索热词
	public final static byte TYPE_APP = 11;		//本地应用
	public final static byte TYPE_NEW_MEDIA = 12;		//内容，视频/小说
	
	
	
	
	/** 结果子类型，搜索动作 */
	public final static byte SUBTYPE_NORMAL_URL = -1;		//当该项为URL时，需要将其置为SUBTYPE_NORMAL_URL，缺省值为0，这样阅读代码逻辑不清晰
	public final static byte SUBTYPE_SEARCH = 0;
	
	/**
	 * The default of 0 equals SUBTYPE_SEARCH; only larger values with a non-empty btnText make
	 * isSearchDirect true.
	 */
	public int subType = 0;
	// 当subType为搜索直达时，该描述为搜狗/去转码/去看看...
	public String btnText = null;
	
	
	public int extendDataType = 0;
	public Object extendData = null;
	public String extendRemark1 = null;
	public String extendRemark2 = null;
	
	public int id = -1;
	public String name = null;
	public String url = null;
	public String host = null;
	public String rootHost = null;
	public int type = 0;
	/**打开时间*/
	public int time;
	/** 了解更多内容 */
	public String updateInfo = null;
	
	/**关键词**/
	public String searchkeyword="";
	
	public SearchDataItem()
	{}
	
	/**
	 * 构造函数
	 * @param name
	 * @param op
	 * @param type
	 */
	public SearchDataItem(String name,String op,int type){
		this.name = name;
		this.type = type;
		// The op argument is used as the url, so host and rootHost are derived right away.
		setUrl(op);
	}
	
	/**
	 * 设置URL
	 * @param url
	 */
	public void setUrl(String url){
		this.url = url;
		// A null or empty url leaves host and rootHost holding their previous values.
		if(!StringUtils.isEmpty(url)){
			host = UrlUtils.getHost(url);
			rootHost = getRootDomain(url);
		}
	}
	
	public static String getRootDomain(String str) { 
        String rootDomain = null;  
       
        String host = UrlUtils.getHost(str);
        if ((host != null) && ("".equals(host) == false)) {  


	        char DOT = '.';
	        int lastDotIndex = host.lastIndexOf(DOT);  
	        if (lastDotIndex == -1) {  
	            return rootDomain;  
	        }  
	          
	        String domainSuffix = host.substring(lastDotIndex + 1);  
	        String domainWithoutSuffix = host.substring(0, lastDotIndex);  
	   
	        if (domainSuffix != null) {  
	            // A .cn or .hk suffix preceded by com, edu or gov is treated as a two-label
	            // suffix.
	            if (domainSuffix.equalsIgnoreCase("cn") || domainSuffix.equalsIgnoreCase("hk")) {  
	                lastDotIndex = domainWithoutSuffix.lastIndexOf(DOT);  
	                if (lastDotIndex != -1) {  
	                    String mainDomainSuffix = domainWithoutSuffix.substring(lastDotIndex + 1);  
	                    if ((mainDomainSuffix!=null) && (mainDomainSuffix.length()>0) && (  mainDomainSuffix.equalsIgnoreCase("com") ||
	                    mainDomainSuffix.equalsIgnoreCase("edu") || mainDomainSuffix.equalsIgnoreCase("gov") ))
	                    {
		                    domainSuffix = mainDomainSuffix + DOT + domainSuffix;
		                    domainWithoutSuffix = domainWithoutSuffix.substring(0, lastDotIndex);
	                    }
	                }
	            }  
	        }  
	          
	        String mainDomain;  
	        lastDotIndex = domainWithoutSuffix.lastIndexOf(DOT);  
	        if (lastDotIndex != -1) {  
	            mainDomain = domainWithoutSuffix.substring(lastDotIndex + 1);  
	        }  
	        else {  
	            mainDomain = domainWithoutSuffix;  
	        }  
	        
	        // An empty main label, as in the host .com, leaves the result null.
	        if (mainDomain!=null && (mainDomain.length()>0))
	        	rootDomain = mainDomain + DOT + domainSuffix;
	        

        }
        return rootDomain;
	}

    public boolean isSearchDirect()
    {
        // An item counts as search-direct either through a positive subtype with button text or
        // through typed extension data.
        return (subType > SUBTYPE_SEARCH && !StringUtils.isEmpty(btnText)) || isExtentSearchDirect();
    }
    
    public boolean isExtentSearchDirect()
    {
        return  extendDataType > 0 && extendData != null;
    }

    /**
     * Search-direct items match only on name. Other items match when the host or root domain
     * starts with the keyword, or when the name contains it. All comparisons are case-sensitive.
     */
    private boolean contains(String keyWord)
    {
        boolean ret = false;
        if (!StringUtils.isEmpty(keyWord))
        {
            if (isSearchDirect())
            {
                if (name != null && name.contains(keyWord)) {
                    ret = true;
                }
            }
            else
            {
                if (host != null && host.startsWith(keyWord))
                {
                    ret = true;
                }
                else if (rootHost != null && rootHost.startsWith(keyWord))
                {
                    ret = true;
                }
                else if (name != null && name.contains(keyWord))
                {
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    private String deletePrefix(String keyWord)
    {
        String temp = keyWord.toLowerCase();
        
        if (temp.startsWith("www.")) {
            return keyWord.substring("www.".length());
        }
        if (temp.startsWith("wap.")) {
            return keyWord.substring("wap.".length());
        }
        if (temp.startsWith("3g.")) {
            return keyWord.substring("3g.".length());
        }
        
        if (temp.startsWith("m.")) {
            return keyWord.substring("m.".length());
        }
        
        return null;
    }

    public boolean isNameStartWith(String keyword)
    {
        // Case-sensitive, and false whenever name is null or empty.
        if (!StringUtils.isEmpty(name) && name.startsWith(keyword))
        {
            return true;
        }
        
        return false;
    }
    
    public boolean filter(String keyWord)
    {
        boolean ret = false;
        if (!StringUtils.isEmpty(keyWord))
        {
            ret = contains(keyWord);
            
            if (!ret)
            {
                String keyWordWithNoPrefix = deletePrefix(keyWord);
                if (!StringUtils.isEmpty(keyWordWithNoPrefix))
                {
                    ret = contains(keyWordWithNoPrefix);
                }
            }
        }

        return ret;
    }
}
