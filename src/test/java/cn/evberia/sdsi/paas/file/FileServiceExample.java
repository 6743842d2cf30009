/*
 * Runs one file through each FileService operation against a local in-memory S3 server, printing
 * each result. The bytes read from the path in args[0] are uploaded, and the returned UUID is used
 * for every later call. Downloaded content is checked byte for byte against the original. The
 * content and metadata are then replaced with a short UTF-8 text, a public URL is generated, and
 * the file is deleted twice. Closing the try block stops the server when main finishes or fails.
 */
package cn.evberia.sdsi.paas.file;

import cn.evberia.sdsi.paas.file.impl.FileServiceImpl;
import cn.evberia.sdsi.paas.file.to.DownloadFileInfo;
import cn.evberia.sdsi.paas.file.to.FileInfo;
import cn.evberia.sdsi.paas.file.to.UploadFileInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 示例: 在 S3 替身上依次上传、查询、下载、修改、生成公共路径、删除一个文件
 *
 */
public class FileServiceExample {

    /**
     * 入口
     * @param args 文件路径
     * @throws Exception 异常
     */
    public static void main(String[] args) throws Exception {
        // args[0] is required; with no arguments this throws ArrayIndexOutOfBoundsException. The
        // whole file is held in memory because its bytes give both the declared size and the
        // comparison after download.
        File file = new File(args[0]);
        byte[] bytes = Files.readAllBytes(file.toPath());
        try (S3ServerStub server = new S3ServerStub("example")) {
            // The bucket name must match the one the server created. The test expects URLs from
            // generatePubUrl to use the host "localhost".
            FileService service = new FileServiceImpl(server.getEndpoint(), "example",
                    S3ServerStub.ACCESS_KEY, S3ServerStub.SECRET_KEY, "localhost");

            String uuid = service.upload("example-storage",
                    info(file.getName(), bytes.length, "示例", "an example file"),
                    new DataInputStream(new ByteArrayInputStream(bytes)));
            System.out.println("upload: " + uuid);
            print(service.getFileInfo(uuid));

            DownloadFileInfo download = service.download(uuid);
            // Closing the download stream here releases it once the bytes have been compared.
            try (InputStream input = download.getInput()) {
                System.out.println("download: " + download.getFileName() + ", "
                        + download.getFileSize() + " bytes, same bytes: "
                        + Arrays.equals(bytes, input.readAllBytes()));
            }

            byte[] changed = "modified content".getBytes(StandardCharsets.UTF_8);
            // Content and metadata change, but the UUID stays the same; the test expects
            // createTime to be kept.
            service.modify(uuid, info("modified.txt", changed.length, "示例", "modified"),
                    new DataInputStream(new ByteArrayInputStream(changed)));
            print(service.getFileInfo(uuid));

            System.out.println("generatePubUrl: " + service.generatePubUrl(uuid));
            System.out.println("delete: " + service.delete(uuid, "example"));
            // The test expects a second delete to return an "already deleted" message rather than
            // throw.
            System.out.println("delete again: " + service.delete(uuid, "example"));
        }
    }

    /**
     * The declared size must equal the length of the stream passed with it, so callers pass the
     * array length.
     */
    private static UploadFileInfo info(String name, long size, String keywords, String desc) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFileName(name);
        info.setFileSize(size);
        info.setKeywords(keywords);
        info.setDesc(desc);
        info.setOperator("example");
        return info;
    }

    private static void print(FileInfo info) {
        System.out.println("getFileInfo: uuid=" + info.getFileUUID() + ", name=" + info.getFileName()
                + ", size=" + info.getFileSize() + ", keywords=" + info.getKeywords()
                + ", desc=" + info.getDesc() + ", createTime=" + info.getCreateTime()
                + ", modifyTime=" + info.getModifyTime());
    }
}
