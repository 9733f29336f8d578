/*
 * A checked exception for hAPI failures that carries an int code from MHC.statusCode beside the
 * usual message and cause. The code stays at 0, which equals MHC.statusCode.SUCCESS, unless it is
 * set by the int constructor, the two-argument factory or the setter.
 */
package org.renbenex.hapi;

/**
 * Exception thrown by hAPI
 *
 */
public class MHHapiException extends Exception {
	
	private static final long serialVersionUID = 8753317585698272450L;
	
	private int exceptionCode;
	public MHHapiException() {
		super();
	}
	public MHHapiException(final int exceptionCode) {
		super();
		setMHExceptionCode(exceptionCode);
	}
	
	public MHHapiException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
	}
	public MHHapiException(final String detailMessage) {
		super(detailMessage);
	}
	public MHHapiException(final Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Wraps any exception, copying its message and keeping it as the cause.
	 */
	public static MHHapiException getHapiException(Exception e) {
		return new MHHapiException(e.getMessage(), e);
    }
	
	/**
	 * For example, wrapping an IO failure with MHC.statusCode.IO_EXCEPTION gives an exception
	 * whose code reads back as 5202.
	 */
	public static MHHapiException getHapiException(Exception e, int exceptionCode) {
		final MHHapiException exception = getHapiException(e);
		exception.setMHExceptionCode(exceptionCode);
		return exception;
    }
	
	public int getMHExceptionCode(){
		return exceptionCode;
	}
	public void setMHExceptionCode(int exceptionCode){
		this.exceptionCode = exceptionCode;
	}
	
}
