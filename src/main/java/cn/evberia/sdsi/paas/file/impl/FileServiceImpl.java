/*
 * Keeps files as objects in one S3-compatible bucket through the AWS SDK client, each keyed by a
 * UUID, with file name, keywords, description, operator, storage name and times held as object
 * user metadata. Deletion is logical: uploadObject writes every object public-read, delete drops
 * the ACL to private, and objectLogicExists reads the grant count to tell the two apart. download,
 * getFileInfo, modify and generatePubUrl each check the id format, then physical existence, then
 * logical existence before doing anything else. SDK service and client failures are rethrown as
 * PaasException with the original as cause.
 */
package cn.evberia.sdsi.paas.file.impl;

import cn.evberia.sdsi.paas.file.FileService;
import cn.evberia.sdsi.paas.file.common.VariableConstant;
import cn.evberia.sdsi.paas.file.exception.PaasException;
import cn.evberia.sdsi.paas.file.to.DownloadFileInfo;
import cn.evberia.sdsi.paas.file.to.FileInfo;
import cn.evberia.sdsi.paas.file.to.MigrationInfo;
import cn.evberia.sdsi.paas.file.to.UploadFileInfo;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.Grant;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 文件存储传输类
 *
 */
public class FileServiceImpl implements FileService {
    /**
     * One client, built in the constructor, serves every request, and all operations target the
     * single bucket in bucketName.
     */
    private AmazonS3 conn;
    private String bucketName;
    /**
     * Host text substituted into URLs from generatePubUrl; it equals endpoint unless the
     * five-argument constructor overrides it.
     */
    private String presignEndpoint;

    /**
     * 构造函数
     * @param endpoint 服务路径
     * @param bucketName bucket名称
     * @param accessKey ak
     * @param secretKey sk
     */
    public FileServiceImpl(String endpoint, String bucketName, String accessKey, String secretKey) {
        // Requests go over plain HTTP with up to 100 pooled connections, and setEndpoint points
        // the client at the given host instead of the SDK default.
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProtocol(Protocol.HTTP);
        clientConfig.setMaxConnections(100);
        conn = new AmazonS3Client(credentials, clientConfig);
        conn.setEndpoint(endpoint);
        this.bucketName = bucketName;
        this.presignEndpoint = endpoint;
    }

    /**
     * 构造函数
     * @param endpoint 服务路径
     * @param bucketName bucket名称
     * @param accessKey ak
     * @param secretKey sk
     * @param presignEndpoint 临时下载路径(预览路径)
     */
    public FileServiceImpl(String endpoint, String bucketName, String accessKey,
            String secretKey, String presignEndpoint) {
        // Runs the four-argument setup first, then replaces the presign host that setup had set to
        // endpoint.
        this(endpoint, bucketName, accessKey, secretKey);
        this.presignEndpoint = presignEndpoint;
    }

    /**
     * Writes an object under a caller-supplied key with caller-supplied times, unlike upload,
     * which mints the key and stamps the current time; the key is not checked by validateFileUUID.
     */
    @Deprecated
    public void migrate(MigrationInfo migrationInfo, final String storageName,
            final String operator) throws PaasException, UnsupportedEncodingException {

        Map<String, String> userMetadata = new HashMap<String, String>(7);

        userMetadata.put("storagename", URLEncoder.encode(storageName, "utf-8"));
        userMetadata.put("keywords", URLEncoder.encode(migrationInfo.getKeywords(), "utf-8"));
        userMetadata.put("desc", URLEncoder.encode(migrationInfo.getDesc(), "utf-8"));
        userMetadata.put("operator", URLEncoder.encode(operator, "utf-8"));

        String fileNameConvert = URLEncoder.encode(migrationInfo.getFileName(), "utf-8");
        userMetadata.put("filename", fileNameConvert);

        // createTime and modifyTime must be epoch milliseconds as decimal text; Long.parseLong
        // throws NumberFormatException, not PaasException, on anything else. Storing an explicit
        // modifytime also keeps uploadObject from replacing it with the current time.
        String createTimeStr =
                DateUtils.parseDateToString(new Date(Long.parseLong(migrationInfo.getCreateTime())));
        String modifyTimeStr =
                DateUtils.parseDateToString(new Date(Long.parseLong(migrationInfo.getModifyTime())));
        userMetadata.put("createtime", createTimeStr);
        userMetadata.put("modifytime", modifyTimeStr);

        ObjectMetadata om = new ObjectMetadata();
        om.setUserMetadata(userMetadata);
        om.setContentDisposition("attachment; filename*=utf-8''" + fileNameConvert);
        om.setContentLength(migrationInfo.getFileSize());
        Date modifyTime = new Date(Long.parseLong(migrationInfo.getModifyTime()));
        om.setLastModified(modifyTime);

        this.uploadObject(migrationInfo.getFileUUID(), migrationInfo.getInput(), om);

    }

    @Override
    public String upload(final String storageName, UploadFileInfo fileInfo, DataInputStream input)
            throws PaasException, UnsupportedEncodingException {
        // A random UUID's text is lowercase hex in 8-4-4-4-12 groups, so the returned key passes
        // validateFileUUID and is the id every other method expects.
        String key = UUID.randomUUID().toString();

        // createtime is the current time in DateUtils text form; modifytime is left out here and
        // filled in by uploadObject.
        String dateStr = DateUtils.parseDateToString(new Date());
        String fileName = fileInfo.getFileName();
        Map<String, String> userMetadata = new HashMap<String, String>(7);

        // User metadata travels as HTTP headers, so each free-text value is URL-encoded to ASCII
        // and decoded again on read; for example a name "a b.txt" is stored as "a+b.txt".
        // URLEncoder.encode throws NullPointerException on null, so file name, storage name,
        // keywords, desc and operator must all be set.
        String fileNameConvert = URLEncoder.encode(fileName, "utf-8");

        userMetadata.put("storagename", URLEncoder.encode(storageName, "utf-8"));
        userMetadata.put("keywords", URLEncoder.encode(fileInfo.getKeywords(), "utf-8"));
        userMetadata.put("desc", URLEncoder.encode(fileInfo.getDesc(), "utf-8"));
        userMetadata.put("operator", URLEncoder.encode(fileInfo.getOperator(), "utf-8"));
        userMetadata.put("createtime", dateStr);
        userMetadata.put("filename", fileNameConvert);


        ObjectMetadata om = new ObjectMetadata();
        om.setUserMetadata(userMetadata);
        // The encoded name also goes into Content-Disposition, so a client fetching the object is
        // told to save it as an attachment under that name.
        om.setContentDisposition("attachment; filename*=utf-8''" + fileNameConvert);
        // The declared size gives the SDK the stream length up front, and it has to match the
        // number of bytes input yields.
        om.setContentLength(fileInfo.getFileSize());
        this.uploadObject(key, input, om);
        return key;
    }

    @Override
    public DownloadFileInfo download(String fileUUID)
            throws PaasException, UnsupportedEncodingException {

        // Checks run cheapest first: the id format without any remote call, then physical
        // existence, then the ACL-based logical existence, each failure with its own message.
        if (!this.validateFileUUID(fileUUID)) {
            throw new PaasException(VariableConstant.FILEUUID_NOT_VALID);
        }
        if (!this.objectExists(fileUUID)) {
            throw new PaasException(VariableConstant.CAN_NOT_FIND_FILE + fileUUID);
        }
        if (!this.objectLogicExists(fileUUID)) {
            throw new PaasException(VariableConstant.FILE_ALREADY_BEEN_DELETED + fileUUID);
        }
        S3Object s3Object = null;
        try {
            s3Object = conn.getObject(bucketName, fileUUID);
        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
            throw new PaasException(ase.getMessage(), ase);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
        ObjectMetadata objectMetadata = s3Object.getObjectMetadata();
        Map<String, String> userMetadata = objectMetadata.getUserMetadata();
        
        // String.valueOf turns a missing entry into the text "null" instead of passing null to
        // URLDecoder.
        String fileName = String.valueOf(userMetadata.get("filename"));
        String keywords = String.valueOf(userMetadata.get("keywords"));
        String desc = String.valueOf(userMetadata.get("desc"));

        DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
        downloadFileInfo.setFileName(URLDecoder.decode(fileName, "utf-8"));
        downloadFileInfo.setKeywords(URLDecoder.decode(keywords, "utf-8"));
        downloadFileInfo.setDesc(URLDecoder.decode(desc, "utf-8"));

        // The content stream reaches the caller still open; reading and closing it is the caller's
        // job, since it is backed by the HTTP response.
        S3ObjectInputStream s3ObjectInputStream = s3Object.getObjectContent();
        downloadFileInfo.setInput(s3ObjectInputStream);

        // createtime is parsed back from DateUtils text, and a value not in that form fails with
        // PaasException.
        Date createDate = DateUtils.parseStringToDate(userMetadata.get("createtime"));
        downloadFileInfo.setCreateTime(createDate);

        long size = objectMetadata.getContentLength();
        downloadFileInfo.setFileSize(size);

        return downloadFileInfo;
    }

    @Override
    public FileInfo getFileInfo(String fileUUID)
            throws PaasException, UnsupportedEncodingException {

        if (!this.validateFileUUID(fileUUID)) {
            throw new PaasException(VariableConstant.FILEUUID_NOT_VALID);
        }
        if (!this.objectExists(fileUUID)) {
            throw new PaasException(VariableConstant.CAN_NOT_FIND_FILE + fileUUID);
        }
        if (!this.objectLogicExists(fileUUID)) {
            throw new PaasException(VariableConstant.FILE_ALREADY_BEEN_DELETED + fileUUID);
        }
        // Only object metadata is requested here, so the object body is never transferred.
        ObjectMetadata objectMetadata = this.queryObjectMetadata(fileUUID);
        Map<String, String> userMetadata = objectMetadata.getUserMetadata();

        String fileName = String.valueOf(userMetadata.get("filename"));
        String keywords = String.valueOf(userMetadata.get("keywords"));
        String desc = String.valueOf(userMetadata.get("desc"));

        // Both times are returned as epoch milliseconds in decimal text, the same form migrate
        // accepts.
        String createDateStr = DateUtils.parseStringToDate(userMetadata.get("createtime"))
            .getTime() + "";

        String modifiedDateStr = "";
        String modifyTime = userMetadata.get("modifytime");
        // Objects written through uploadObject always carry modifytime; when it is missing or
        // empty, the store's own Last-Modified time is used instead.
        if (modifyTime == null || "".equals(modifyTime)) {
            modifiedDateStr = objectMetadata.getLastModified().getTime() + "";
        } else {
            modifiedDateStr = DateUtils.parseStringToDate(userMetadata.get("modifytime"))
                .getTime() + "";
        }
        long size = objectMetadata.getContentLength();

        FileInfo fileInfo = new FileInfo();

        fileInfo.setFileUUID(fileUUID);
        fileInfo.setFileSize(String.valueOf(size));
        fileInfo.setFileName(URLDecoder.decode(fileName, "utf-8"));
        fileInfo.setKeywords(URLDecoder.decode(keywords, "utf-8"));
        fileInfo.setDesc(URLDecoder.decode(desc, "utf-8"));
        fileInfo.setCreateTime(URLDecoder.decode(createDateStr, "utf-8"));
        fileInfo.setModifyTime(URLDecoder.decode(modifiedDateStr, "utf-8"));

        return fileInfo;
    }

    @Override
    public String delete(String fileUUID, String operator)
            throws PaasException, UnsupportedEncodingException {

        // Only a malformed id throws; a missing or already deleted object is reported through the
        // returned message instead.
        if (!this.validateFileUUID(fileUUID)) {
            throw new PaasException(VariableConstant.FILEUUID_NOT_VALID);
        }
        String result = VariableConstant.CAN_NOT_FIND_FILE + fileUUID;
        boolean flag = this.objectExists(fileUUID);
        if (flag) {
            flag = this.objectLogicExists(fileUUID);
            if (flag) {
                try {
                    // Deletion is logical: the bytes stay in the bucket, but the private ACL
                    // leaves only the owner grant, so objectLogicExists returns false from then on
                    // and the other methods report the file as deleted.
                    conn.setObjectAcl(bucketName, fileUUID, CannedAccessControlList.Private);
                } catch (AmazonServiceException ase) {
                    ase.printStackTrace();
                    throw new PaasException(ase.getMessage(), ase);
                } catch (SdkClientException sce) {
                    sce.printStackTrace();
                    throw new PaasException(sce.getMessage(), sce);
                }

                result = VariableConstant.DELETE_FILE_SUCCESS+fileUUID;
            } else {
                result = VariableConstant.FILE_ALREADY_BEEN_DELETED + fileUUID;
            }
        }
        return result;
    }

    @Override
    public void modify(final String fileUUID, UploadFileInfo fileInfo, DataInputStream input)
            throws PaasException, UnsupportedEncodingException {
        if (!this.validateFileUUID(fileUUID)) {
            throw new PaasException(VariableConstant.FILEUUID_NOT_VALID);
        }
        if (!this.objectExists(fileUUID)) {
            throw new PaasException(VariableConstant.CAN_NOT_FIND_FILE + fileUUID);
        }
        // This check keeps deleted files deleted, since the public-read put in uploadObject would
        // otherwise make objectLogicExists true again.
        if (!this.objectLogicExists(fileUUID)) {
            throw new PaasException(VariableConstant.FILE_ALREADY_BEEN_DELETED + fileUUID);
        }
        
        ObjectMetadata oldObjectMetadata = this.queryObjectMetadata(fileUUID);

        // storagename and createtime are copied as stored, still URL-encoded, and are not encoded
        // again; encoding them again would turn "%E4" into "%25E4", and reads would then return
        // encoded text.
        String storageName = oldObjectMetadata.getUserMetaDataOf("storagename");
        String createDateStr = oldObjectMetadata.getUserMetaDataOf("createtime");
        
        // modifytime is left out so uploadObject stamps the current time, and the put at the same
        // key replaces both content and metadata.
        Map<String, String> userMetadata = new HashMap<String, String>(7);
        String fileNameConvert = URLEncoder.encode(fileInfo.getFileName(), "utf-8");

        userMetadata.put("storagename", storageName);
        userMetadata.put("keywords", URLEncoder.encode(fileInfo.getKeywords(), "utf-8"));
        userMetadata.put("desc", URLEncoder.encode(fileInfo.getDesc(), "utf-8"));
        userMetadata.put("operator", URLEncoder.encode(fileInfo.getOperator(), "utf-8"));
        userMetadata.put("createtime", createDateStr);
        userMetadata.put("filename", fileNameConvert);

        ObjectMetadata om = new ObjectMetadata();
        om.setUserMetadata(userMetadata);
        om.setContentDisposition("attachment; filename*=utf-8''" + fileNameConvert);
        om.setContentLength(fileInfo.getFileSize());
        this.uploadObject(fileUUID, input, om);
    }

    @Override
    public String generatePubUrl(String uuid)
            throws PaasException, UnsupportedEncodingException {
        
        if (!this.validateFileUUID(uuid)) {
            throw new PaasException(VariableConstant.FILEUUID_NOT_VALID);
        }
        if (!this.objectExists(uuid)) {
            throw new PaasException(VariableConstant.CAN_NOT_FIND_FILE + uuid);
        }
        if (!this.objectLogicExists(uuid)) {
            throw new PaasException(VariableConstant.FILE_ALREADY_BEEN_DELETED + uuid);
        }
        
        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(this.bucketName, uuid);

        URL url = null;
        try {
            url = conn.generatePresignedUrl(request);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
        String query = url.getQuery();
        String host = url.getHost();
        return url.toString().replace(host, this.presignEndpoint)
            .replace("?" + query, "");
    }

    /**
     * Every write goes through here: modifytime is added as the current time only when the caller
     * did not supply one, then the object is put with a public-read ACL.
     */
    private void uploadObject(String key, DataInputStream input, ObjectMetadata om)
            throws PaasException {
        Map<String, String> userMetadata = om.getUserMetadata();
        if (null == userMetadata.get("modifytime")) {
            userMetadata.put("modifytime", DateUtils.parseDateToString(new Date()));
        }

        PutObjectRequest putObjectRequest =
                new PutObjectRequest(bucketName, key, input, om);

        try {
            // Public-read gives the object an all-users read grant besides the owner's, which
            // objectLogicExists takes as not deleted; an existing object at the key is
            // overwritten.
            conn.putObject(putObjectRequest.withCannedAcl(CannedAccessControlList.PublicRead));
        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
            throw new PaasException(ase.getMessage(), ase);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
    }

    /**
     * Fetches headers and user metadata only, turning SDK failures into PaasException.
     */
    private ObjectMetadata queryObjectMetadata(String key) throws PaasException {
        ObjectMetadata objectMetadata = null;
        try {
            objectMetadata = conn.getObjectMetadata(bucketName, key);
        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
            throw new PaasException(ase.getMessage(), ase);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
        return objectMetadata;
    }

    /**
     * Physical existence only, so an object made private by delete still counts.
     */
    private boolean objectExists(String key) throws PaasException {
        boolean result = false;
        try {
            result = conn.doesObjectExist(bucketName, key);
        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
            throw new PaasException(ase.getMessage(), ase);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
        return result;
    }
    
    /**
     * An object counts as logically present when its ACL has more than one grant: public-read from
     * uploadObject gives the owner plus all-users read (2 grants, true), while private from delete
     * leaves only the owner (1 grant, false).
     */
    private boolean objectLogicExists(String key) throws PaasException {
        boolean result = false;
        AccessControlList acl;
        try {
            acl = conn.getObjectAcl(bucketName, key);
            List<Grant> list = acl.getGrantsAsList(); 
            if (list.size() > 1) {
                result = true;
            }
        } catch (AmazonServiceException ase) {
            ase.printStackTrace();
            throw new PaasException(ase.getMessage(), ase);
        } catch (SdkClientException sce) {
            sce.printStackTrace();
            throw new PaasException(sce.getMessage(), sce);
        }
        return result;
    }
    
    /**
     * Accepts only lowercase letters and digits in 8-4-4-4-12 groups, the form
     * UUID.randomUUID().toString() yields; uppercase ids, null and empty return false rather than
     * throwing. For example 123e4567-e89b-12d3-a456-426614174000 passes.
     */
    private boolean validateFileUUID(String fileUUID) throws PaasException {
        String regex = "^[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}$";
        boolean result = false;
        if (fileUUID != null && !"".equals(fileUUID) && fileUUID.matches(regex)) {
            result = true;
        }

        return result;
    }

}
