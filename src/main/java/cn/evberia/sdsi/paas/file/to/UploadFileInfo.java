package cn.evberia.sdsi.paas.file.to;

/**
 * 上传文件信息
 *
 */
public class UploadFileInfo {
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 关键字
     */
    private String keywords;

    /**
     * 文件描述
     */
    private String desc;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 获取文件名
     * @return 文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名
     * @param fileName 文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取关键字
     * @return 关键字
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * 设置关键字
     * @param keywords 关键字
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * 获取文件描述
     * @return 文件描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 设置文件描述
     * @param desc 文件描述
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取操作人
     * @return 操作人
     */
    public String getOperator() {
        return operator;
    }

    /**
     * 设置操作人
     * @param operator 操作人
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * 获取文件大小
     * @return 文件大小
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 设置文件大小
     * @param fileSize 文件大小
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
