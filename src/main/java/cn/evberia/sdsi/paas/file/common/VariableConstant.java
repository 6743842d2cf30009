package cn.evberia.sdsi.paas.file.common;

/**
 * 常量定义
 *
 */
public class VariableConstant {
    /**
     * 找不到相关文件
     */
    public static final String CAN_NOT_FIND_FILE = "cann't find file by file id:";

    /**
     * 文件已经删除
     */
    public static final String FILE_ALREADY_BEEN_DELETED = "file already been deleted,file id:";

    /**
     * 删除文件成功
     */
    public static final String DELETE_FILE_SUCCESS = "delete file success~!fileUUID:";

    /**
     * 文件ID无效
     */
    public static final String FILEUUID_NOT_VALID = "FileUUID is not valid,fileUUID must be uuid";


}
