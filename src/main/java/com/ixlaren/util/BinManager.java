/*
 * Caches one object per fully qualified class name in a Hashtable owned by a single instance that
 * is created when the class loads. SetObjectInstance stores a caller's object under its runtime
 * class name. GetOjbectInstance returns the cached object, or builds one through the class's
 * no-argument constructor and caches it. Both methods check, then lock on lockObject, then check
 * again, so two threads cannot store two objects under one name.
 */
package com.ixlaren.util;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 已经废弃
 */
@Deprecated
public class BinManager {
	private static final Logger logger = Logger.getLogger(BinManager.class);
	
	private Hashtable<String, Object> objectList = null;
	private volatile Object lockObject = null;
	private volatile static BinManager _BinManager = new BinManager();
	
	private BinManager(){
		objectList = new Hashtable<String, Object>();
		lockObject = new Object();
	}
	
	public static BinManager GetBinManager(){
		return _BinManager;
	}

	/**
	 * Only the first object of each class is kept; a later object of the same class is dropped,
	 * not swapped in. A null argument throws NullPointerException at getClass, before the lock.
	 */
	public void SetObjectInstance(Object _Object){
		if(objectList.containsKey(_Object.getClass().getName())){
			return;
		}
		synchronized (lockObject) {
			try {
				if(objectList.containsKey(_Object.getClass().getName())){
					return;
				}
				objectList.put(_Object.getClass().getName(), _Object);
			} catch (Exception e) {
				logger.error(e,e);
			}
		}
	}
	
	public Object GetOjbectInstance(String classNameString){
		Object instanceOject = null;
		try {
			if(!objectList.containsKey(classNameString)){
				synchronized (lockObject) {
					if(!objectList.containsKey(classNameString)){
						// If the class cannot be loaded or instantiated, the exception is logged,
						// nothing is cached and null is returned.
						instanceOject = Class.forName(classNameString).newInstance();
						objectList.put(classNameString, instanceOject);
					}else{
						instanceOject = objectList.get(classNameString);
					}
				}
			}else{
				instanceOject = objectList.get(classNameString);
			}			
		} catch (Exception e) {
			logger.error(e,e);
		}
		return instanceOject;
	}
}
