package com.daltedex.smartinput.ui.control;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.ui.FastHandWriteCandidateWidget;

/**
 * 手写引擎接口标准
 */
public interface IHandWriteView
{
	/**
	 * 获取快速手写候选词框widget
	 * @return 快速手写候选词框
	 */
	public FastHandWriteCandidateWidget getFastHandWriteCandidateWidget();
	
	/**
	 * 设置快速手写候选词框widget
	 * @param widget 快速手写候选词框
	 */
	public void setFastHandWriteCandidateWidget(FastHandWriteCandidateWidget widget);
	
	/**
	 * Read side of the working flag that setWorkingStatus writes.
	 */
	public boolean getWorkingStatus();
	
	public void setWorkingStatus(boolean bWorking);
	
	/**
	 * Engine used by this handwriting view.
	 */
	public void setEngine(Engine engine);
	
	/**
	 * 手写画布初始化
	 */
	public void initAll();
	
	/**
	 * 手写初始化
	 */
	public void initRecog();
	
	/**
	 * 手写退出时调用
	 */
	public void unInitRecog();
	
	/**
	 * 手写输入类型选择
	 * @param type 手写类型
	 */
	public void changeRecogType(int type);
	
	/**
	 * 手写输入类型选择
	 * @param type 手写类型
	 * @param bIsRetencent 是否通过取消来退出
	 */
	public void changeRecogType(int type, boolean bIsRetencent);
	
	/**
	 * 是否关心MT Event事件（浮动菜单与悬浮窗事件），仅默认开关模式需要关注（其他模式需重写函数）
	 * @return 是否关心MT Event事件
	 */
	public boolean getConsume();
	
	/**
	 * 关心MT Event事件
	 * @param isConsume 是否关心MT Event事件
	 */
	public void setConsume(boolean isConsume);
	
	/**
	 * Clears the handwriting state of this view.
	 */
	public void clear();
	
	/**
	 * Applies recognition options to the handwriting engine.
	 */
	public void setRecogOption();
	
	/**
	 * Handles the current recognition result.
	 */
	public void processResult();
}
