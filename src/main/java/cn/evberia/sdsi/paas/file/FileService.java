package cn.evberia.sdsi.paas.file;

import cn.evberia.sdsi.paas.file.exception.PaasException;
import cn.evberia.sdsi.paas.file.to.DownloadFileInfo;
import cn.evberia.sdsi.paas.file.to.FileInfo;
import cn.evberia.sdsi.paas.file.to.UploadFileInfo;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文件存储传输接口
 *
 */
public interface FileService {

    /**
     * 文件上传
     * @param storageName 数据仓库名
     * @param fileInfo 文件信息
     * @param input 上传文件流
     * @return 文件注册码
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 不支持异常
     */
    String upload(String storageName, UploadFileInfo fileInfo, DataInputStream input)
            throws PaasException, UnsupportedEncodingException;

    /**
     * 下载文件
     * @param fileUUID 文件id
     * @return 文件信息
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 不支持编码异常
     */
    DownloadFileInfo download(String fileUUID) throws PaasException, UnsupportedEncodingException;

    /**
     * 获取文件信息
     * @param fileUUID 文件id
     * @return 文件信息
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 编码异常
     */
    FileInfo getFileInfo(String fileUUID) throws PaasException, UnsupportedEncodingException;

    /**
     * 删除文件信息
     * @param fileUUID 文件id
     * @param operator 操作人
     * @return 删除结果
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 编码异常
     */
    String delete(String fileUUID, String operator) throws PaasException, UnsupportedEncodingException;

    /**
     * 文件修改
     * @param fileUUID 文件id
     * @param fileInfo 文件信息
     * @param input 文件流
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 编码异常
     */
    void modify(String fileUUID, UploadFileInfo fileInfo, DataInputStream input) throws PaasException, UnsupportedEncodingException;

    /**
     * 生成文件公共下载路径
     * @param uuid 文件id
     * @return 下载路径
     * @throws PaasException 异常
     * @throws UnsupportedEncodingException 不支持编码异常
     */
    String generatePubUrl(String uuid) throws PaasException, UnsupportedEncodingException;
}
