package com.dravatec.ui.customview.fragmentBackHandler;

/**
 * Fragments implement this to consume a back press before the host handles it.
 */
public interface FragmentBackHandler {  
	  
    /** 
     * 在 Fragment 中的 onBackPressed() 中，逻辑很简单，就是判断子类是否要 拦截 返回事件。 
     * 由于该判断是由 fragment 内部（即子类）进行判断，所以应该得到的结果就两种，要 或者 不要。 
     * 这就构成了 boolean 的两个值了。 
     * @return 如果为 {@code true} 的时候表示已经被处理了，不要继续处理了。 
     */  
    boolean onBackPressed();  
      
}
