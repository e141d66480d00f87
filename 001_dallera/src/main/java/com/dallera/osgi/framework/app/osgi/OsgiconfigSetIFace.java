/*
 * Contract for the osgiconfig set. isForbid tells whether a bundle is marked forbidden, and
 * configBundle records or updates a bundle's entry together with its forbid flag.
 */
package com.dallera.osgi.framework.app.osgi;

import com.dallera.jbo.JboSetIFace;
import com.dallera.jbo.util.JxException;

import org.osgi.framework.Bundle;

/**
 * 用户自定义业务对象集合接口
 */
public interface OsgiconfigSetIFace extends JboSetIFace {

	boolean isForbid(Bundle bundle) throws JxException;
	/**
	 * 添加设置或更新
	 * @param bundle
	 * @param forbid
	 */
	void configBundle(Bundle bundle, boolean forbid) throws JxException;

}
