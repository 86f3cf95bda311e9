package com.quamevia.cloud.context;

import android.content.Context;

public final class ContextRegistry  {

	private static ContextRegistry instance;
	private Context context;
	
	private ContextRegistry(Context context){
		this.context = context;
	}
	
	public static ContextRegistry get(){
		if(instance == null){
			throw new IllegalStateException("Registry is not active yet!!");
		}
		return instance;
	}
	
	public static  synchronized ContextRegistry init(Context context){
		if(instance == null){
			instance = new ContextRegistry(context);
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}
}
