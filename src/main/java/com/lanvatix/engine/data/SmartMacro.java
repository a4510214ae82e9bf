/*
 * Wraps a native formula engine through the handle returned by formulaAlloc: parse hands it an
 * expression and calc returns its result as a string. The private lookup methods forward the
 * engine's requests to the callback from setCallback, so set that callback before parse and calc;
 * without a callback they return -1, -1, 0 and an empty string. finalize frees the handle only
 * when it is nonzero.
 */
package com.lanvatix.engine.data;

public class SmartMacro
{
	/* 콜백 interface */
	public interface ISmartMacroCallback
	{
		long smartMacroParseNumber(String field);          ///< number 항목 카운팅
		int smartMacroParseString(String field);    ///< string 항목 카운팅
		double smartMacroGetNumber(long idx);              ///< number 항목 실제 데이터 얻기
		String smartMacroGetString(int idx);        ///< string 항목 실제 데이터 얻기
	}

	private native long formulaAlloc();
	private native void formulaRelease(long ptr);
	private native void formulaParse(long ptr, String formula);
	private native String formulaCalc(long ptr);

	private ISmartMacroCallback _callback = null;

	private long _formulaPtr = 0;

	static {
		// Loaded once, when the class initializes, before any native method can run.
		System.loadLibrary("kdbdw_util");
	}
	
	public SmartMacro()
	{
		_formulaPtr = formulaAlloc();
	}

	/* Data Builder */
	public void parse(String expression)
	{
		formulaParse(_formulaPtr, expression);
	}

	/* 합성 데이터 생성 */
	public String calc()
	{
		return formulaCalc(_formulaPtr);
	}

	public void setCallback(ISmartMacroCallback callback)
	{
		_callback = callback;
	}

	/* 아래 private 메서드들은 네이티브 코드에서 호출됨 */
	private long parseNumber(String field)
	{
		if (_callback != null)
			return _callback.smartMacroParseNumber(field);
		return -1;
	}
	
	private int parseString(String field)
	{
		if (_callback != null)
			return _callback.smartMacroParseString(field);
		return -1;
	}
	
	private double getNumber(long idx)
	{
		if (_callback != null)
			return _callback.smartMacroGetNumber(idx);
		return 0;
	}
	
	private String getString(int idx)
	{
		if (_callback != null)
			return _callback.smartMacroGetString(idx);
		return "";
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		if (_formulaPtr != 0)
			formulaRelease(_formulaPtr);
		super.finalize();
	}

}
