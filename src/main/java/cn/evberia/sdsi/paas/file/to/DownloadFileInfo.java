package cn.evberia.sdsi.paas.file.to;

import java.io.InputStream;
import java.util.Date;

/**
 * 下载文件信息
 *
 */
public class DownloadFileInfo {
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
     * 文件流
     */
    private InputStream input;

    /**
     * 创建时间
     */
    private Date createTime;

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
     * 获取文件流
     * @return 文件流
     */
    public InputStream getInput() {
        return input;
    }

    /**
     * 设置文件流
     * @param input 文件流
     */
    public void setInput(InputStream input) {
        this.input = input;
    }

    /**
     * 获取创建时间
     * @return 创建时间
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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
