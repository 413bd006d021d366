/*
 * Sorts Chinese names by the first letter of their pinyin as returned by
 * CharacterParser.getSelling. Names starting with the ouge string resource are keyed as "O".
 * ChineseCharComp also puts names starting with the changyong string resource before all others.
 * ChineseCharComp2 applies the letter rule to the "brandname" entry of a SuperTreeNode's parent
 * map.
 */
package com.melnetia.smallDvr.utils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.SuperTreeViewAdapter;

import java.util.Comparator;

public class CompareUtil {
    /**
     * Returns a new raw Comparator on every call.
     */
    public static ChineseCharComp getChineseComparator() {  
        return new ChineseCharComp();  
      }
	
	public static class ChineseCharComp2 implements Comparator {  
	    public int compare(Object obj1, Object obj2){  
	      SuperTreeViewAdapter.SuperTreeNode n1 = (SuperTreeViewAdapter.SuperTreeNode)obj1;  
	      SuperTreeViewAdapter.SuperTreeNode n2 = (SuperTreeViewAdapter.SuperTreeNode)obj2;  
	      // The first letter is the only key, so two brands with the same initial compare as 0 and
	      // keep their relative order under a stable sort.
	      String s1 = n1.parent.get("brandname").toString();
	      String s2 = n2.parent.get("brandname").toString();
	      String py1 = "";
	      String py2 = "";
	      if (s1.startsWith(BaseApplication.getInstance().getString(R.string.ouge))){
	    	      py1="O"; 
	      }else{
	    	  //汉字转换成拼音
		      CharacterParser characterParser = CharacterParser.getInstance();
		      py1 = characterParser.getSelling(s1).substring(0, 1).toUpperCase();
	      }
	      if (s2.startsWith(BaseApplication.getInstance().getString(R.string.ouge))){
	    	      py2="O"; 
	      }else{
	    	  //汉字转换成拼音
		      CharacterParser characterParser = CharacterParser.getInstance();
		      py2 = characterParser.getSelling(s2).substring(0, 1).toUpperCase();
	      }//判断拼音
	      // Returns the sign of the difference between the two initials, for example 'B' against
	      // 'D' gives -1.
	      if(py1.charAt(0)-py2.charAt(0)<0){//第一个字母不同，若前者字符第一个则小于后者字符第一个，则前者小于后者
	        return -1;
	       }else if(py1.charAt(0)-py2.charAt(0)>0){
	          return 1;
	       }else{
	          return 0;
	       }
	    }  
	}
	
	 public static class ChineseCharComp implements Comparator{  
    
	  public int compare(Object obj1, Object obj2){  
	      String s1 = obj1.toString();
	      String s2 = obj2.toString();
	      String py1 = "";
	      String py2 = "";
	      // A changyong name is keyed by the whole changyong string, not one letter, so the checks
	      // below can recognise it.
	      if (s1.startsWith(BaseApplication.getInstance().getString(R.string.ouge))){
	    	  	py1="O"; 
	      }else if(s1.startsWith(BaseApplication.getInstance().getString(R.string.changyong))){// 如果开头为常用
	    	  	py1=BaseApplication.getInstance().getString(R.string.changyong);
	      }else{
	    	  	//汉字转换成拼音
	    	  	CharacterParser characterParser = CharacterParser.getInstance();
	    	  	py1 = characterParser.getSelling(s1).substring(0, 1).toUpperCase();
	      }
		  if (s2.startsWith(BaseApplication.getInstance().getString(R.string.ouge))){
			  	py2="O"; 
		  }else if(s2.startsWith(BaseApplication.getInstance().getString(R.string.changyong))){// 如果开头为常用
			  	py2=BaseApplication.getInstance().getString(R.string.changyong);
		  }else{
			  	//汉字转换成拼音
			  	CharacterParser characterParser = CharacterParser.getInstance();
			  	py2 = characterParser.getSelling(s2).substring(0, 1).toUpperCase();
		  }
			//判断拼音
	      if (py1.equals(BaseApplication.getInstance().getString(R.string.changyong)) 
	    		  && !py2.equals(BaseApplication.getInstance().getString(R.string.changyong))){ // 如果py1为常用并且py2不是常用

	    	  return -1;
	      }else if(!py1.equals(BaseApplication.getInstance().getString(R.string.changyong)) 
	    		  && py2.equals(BaseApplication.getInstance().getString(R.string.changyong))){
	    	  return 1;
	      }else if(py1.equals(BaseApplication.getInstance().getString(R.string.changyong)) 
	    		  && py2.equals(BaseApplication.getInstance().getString(R.string.changyong))){
	    	  return 0;
	      }

	      if(py1.charAt(0)-py2.charAt(0)<0){//第一个字母不同，若前者字符第一个则小于后者字符第一个，则前者小于后者
	        return -1;
	       }else if(py1.charAt(0)-py2.charAt(0)>0){
	          return 1;
	       }else{
	          return 0;
	       }
	    }  
	}
}
