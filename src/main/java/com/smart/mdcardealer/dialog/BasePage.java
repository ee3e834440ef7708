package com.smart.mdcardealer.dialog;

import android.app.Activity;
import android.view.View;


public class BasePage {
	 
	 /**
	  * Per page, so each page keeps the activity it was created for.
	  */
	 public Activity activity;
	 public View rootView;//弹出框的布局对象

	 public BasePage(Activity activity) {
		this.activity = activity;
		 
		initView();
		initData();
	 }
	 
	 // 初始化布局的方法
	 public void initView() {
	 }

	 public void initData() {
	 }

}
