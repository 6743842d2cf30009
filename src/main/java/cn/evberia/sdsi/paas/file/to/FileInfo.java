package cn.evberia.sdsi.paas.file.to;

/**
 * 文件信息
 *
 */
public class FileInfo {
    /**
     * 文件id
     */
    private String fileUUID;

    /**
     * 文件大小
     */
    private String fileSize;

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
     * 创建时间(毫秒数)
     */
    private String createTime;

    /**
     * 修改时间(毫秒数)
     */
    private String modifyTime;

    /**
     * 获取文件id
     * @return 文件id
     */
    public String getFileUUID() {
        return fileUUID;
    }

    /**
     * 设置文件id
     * @param fileUUID 文件id
     */
    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    /**
     * 获取文件大小
     * @return 文件大小
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * 设置文件大小
     * @param fileSize 文件大小
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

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
     * 获取创建时间(毫秒数)
     * @return 创建时间(毫秒数)
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 设置创建时间(毫秒数)
     * @param createTime 创建时间(毫秒数)
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 获取修改时间(毫秒数)
     * @return 修改时间(毫秒数)
     */
    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * 设置修改时间(毫秒数)
     * @param modifyTime 修改时间(毫秒数)
     */
    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
