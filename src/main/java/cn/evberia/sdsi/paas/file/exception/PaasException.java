package cn.evberia.sdsi.paas.file.exception;

/**
 * PaaS 异常
 *
 */
public class PaasException extends Exception {
    private static final long serialVersionUID = 1L;
    private Throwable cause;

    /**
     * 构造函数
     */
    public PaasException() {
    }

    /**
     * 构造函数
     * @param message 提示消息
     * @param cause 原因
     */
    public PaasException(String message, Throwable cause){
        super(message,cause);
        this.cause = cause;
    }

    /**
     * 构造函数
     * @param message 提示消息
     */
    public PaasException(String message){
        super(message);
    }
    
    /**
     * 构造函数
     * @param cause　出错原因
     */
    public PaasException(Throwable cause){
        super(cause);
        this.cause = cause;
    }

    /**
     * 获得出错原因
     */
    public Throwable getCause() {
        return cause;
    }
}
