/*
 * Tests FileServiceImpl against one in-memory S3 server that all tests share. Both the server and
 * the service are static, started once before the tests and closed after them. Each test uploads
 * its own file with a new UUID, so the tests do not depend on order. The helpers build metadata
 * whose size matches the bytes, wrap the bytes as streams, read streams to the end and close them,
 * and check that getFileInfo and download both fail with the same message.
 */
package cn.evberia.sdsi.paas.file.impl;

import cn.evberia.sdsi.paas.file.S3ServerStub;
import cn.evberia.sdsi.paas.file.common.VariableConstant;
import cn.evberia.sdsi.paas.file.exception.PaasException;
import cn.evberia.sdsi.paas.file.to.DownloadFileInfo;
import cn.evberia.sdsi.paas.file.to.FileInfo;
import cn.evberia.sdsi.paas.file.to.MigrationInfo;
import cn.evberia.sdsi.paas.file.to.UploadFileInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * FileServiceImpl 在 S3 替身上的测试
 *
 */
public class FileServiceImplTest {
    /**
     * The server creates this bucket and the service is built for it, so both must use the same
     * name.
     */
    private static final String BUCKET = "paas-file-test";
    private static S3ServerStub server;
    private static FileServiceImpl service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new S3ServerStub(BUCKET);
        service = new FileServiceImpl(server.getEndpoint(), BUCKET,
                S3ServerStub.ACCESS_KEY, S3ServerStub.SECRET_KEY, "localhost");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * The size comes from the array, so the declared size always matches the stream from
     * stream(bytes). The fixed keywords are checked in uploadThenGetFileInfo and download.
     */
    private static UploadFileInfo info(String fileName, byte[] bytes, String desc) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFileName(fileName);
        info.setFileSize(bytes.length);
        info.setKeywords("关键字 key");
        info.setDesc(desc);
        info.setOperator("tester");
        return info;
    }

    private static DataInputStream stream(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    private static String upload(String fileName, byte[] bytes) throws Exception {
        return service.upload("storage", info(fileName, bytes, "描述"), stream(bytes));
    }

    /**
     * The stream passed in is closed here, including download streams and the one from
     * url.openStream.
     */
    private static byte[] read(InputStream input) throws Exception {
        try (InputStream in = input) {
            return in.readAllBytes();
        }
    }

    /**
     * fail throws AssertionError, not PaasException, so when a call wrongly succeeds, the catch
     * does not swallow the error and the test fails.
     */
    private static void assertFails(String message, String fileUUID) throws Exception {
        try {
            service.getFileInfo(fileUUID);
            fail("getFileInfo " + fileUUID);
        } catch (PaasException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            service.download(fileUUID);
            fail("download " + fileUUID);
        } catch (PaasException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void uploadThenGetFileInfo() throws Exception {
        // Truncating to whole seconds lets the range check pass even if the stored time has only
        // second precision. For example, 1700000000123 becomes 1700000000000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        byte[] bytes = "hello 文件".getBytes(StandardCharsets.UTF_8);
        String uuid = upload("报告 final.txt", bytes);

        // UUID.fromString throws on a malformed id, and converting back must give the same text,
        // so the id must be in canonical dashed form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        FileInfo info = service.getFileInfo(uuid);
        assertEquals(uuid, info.getFileUUID());
        assertEquals("报告 final.txt", info.getFileName());
        assertEquals("关键字 key", info.getKeywords());
        assertEquals("描述", info.getDesc());
        // The size comes back as a decimal string, not a number.
        assertEquals(String.valueOf(bytes.length), info.getFileSize());
        long after = System.currentTimeMillis();
        long createTime = Long.parseLong(info.getCreateTime());
        long modifyTime = Long.parseLong(info.getModifyTime());
        assertTrue(createTime >= before && createTime <= after);
        assertTrue(modifyTime >= before && modifyTime <= after);
    }

    @Test
    public void download() throws Exception {
        byte[] bytes = "download me".getBytes(StandardCharsets.UTF_8);
        String uuid = upload("下载.bin", bytes);

        DownloadFileInfo download = service.download(uuid);
        assertArrayEquals(bytes, read(download.getInput()));
        assertEquals("下载.bin", download.getFileName());
        assertEquals("关键字 key", download.getKeywords());
        assertEquals("描述", download.getDesc());
        assertEquals(bytes.length, download.getFileSize());
        assertNotNull(download.getCreateTime());
    }

    @Test
    public void modify() throws Exception {
        String uuid = upload("old.txt", "old".getBytes(StandardCharsets.UTF_8));
        // The creation time is captured before modify so the test can prove that modify keeps it.
        String createTime = service.getFileInfo(uuid).getCreateTime();
        byte[] bytes = "new content".getBytes(StandardCharsets.UTF_8);

        service.modify(uuid, info("新 name.txt", bytes, "新描述"), stream(bytes));

        FileInfo info = service.getFileInfo(uuid);
        assertEquals("新 name.txt", info.getFileName());
        assertEquals("新描述", info.getDesc());
        assertEquals(createTime, info.getCreateTime());
        assertArrayEquals(bytes, read(service.download(uuid).getInput()));
    }

    @Test
    public void deleteIsLogical() throws Exception {
        String uuid = upload("gone.txt", "x".getBytes(StandardCharsets.UTF_8));

        // delete reports its outcome as a returned message, built from the constant followed by
        // the id, instead of throwing.
        assertEquals(VariableConstant.DELETE_FILE_SUCCESS + uuid, service.delete(uuid, "tester"));
        assertFails(VariableConstant.FILE_ALREADY_BEEN_DELETED + uuid, uuid);
        // A second delete reports "already deleted", not "not found", so the record is kept and
        // only marked as deleted.
        assertEquals(VariableConstant.FILE_ALREADY_BEEN_DELETED + uuid, service.delete(uuid, "tester"));

        String unknown = UUID.randomUUID().toString();
        // A well-formed UUID that was never stored passes validation but is reported as not found.
        assertEquals(VariableConstant.CAN_NOT_FIND_FILE + unknown, service.delete(unknown, "tester"));
    }

    @Test
    public void generatePubUrlServesPublicFileUntilDeleted() throws Exception {
        byte[] bytes = "public".getBytes(StandardCharsets.UTF_8);
        String uuid = upload("pub.txt", bytes);

        // The URL must carry no query string, so no signature is attached. It must use the host
        // "localhost", which reaches the proxy listening on 127.0.0.1.
        URL url = new URL(service.generatePubUrl(uuid));
        assertEquals("localhost", url.getHost());
        assertNull(url.getQuery());
        assertArrayEquals(bytes, read(url.openStream()));

        service.delete(uuid, "tester");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // After a delete, the same public URL is refused with HTTP 403 instead of still serving
        // the bytes.
        assertEquals(403, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void migrateKeepsGivenUUIDAndTimes() throws Exception {
        byte[] bytes = "migrated".getBytes(StandardCharsets.UTF_8);
        MigrationInfo migration = new MigrationInfo();
        // migrate must keep this UUID and the given millisecond times instead of assigning new
        // ones.
        migration.setFileUUID(UUID.randomUUID().toString());
        migration.setFileName("迁移.txt");
        migration.setKeywords("k");
        migration.setDesc("d");
        migration.setCreateTime("1500000000000");
        migration.setModifyTime("1600000000000");
        migration.setFileSize(bytes.length);
        migration.setInput(stream(bytes));

        service.migrate(migration, "storage", "tester");

        FileInfo info = service.getFileInfo(migration.getFileUUID());
        assertEquals("迁移.txt", info.getFileName());
        assertEquals("1500000000000", info.getCreateTime());
        assertEquals("1600000000000", info.getModifyTime());
        assertArrayEquals(bytes, read(service.download(migration.getFileUUID()).getInput()));
    }

    @Test
    public void invalidAndUnknownIds() throws Exception {
        // Ids that are not UUIDs fail with the bare "not valid" message, with no id appended,
        // unlike the not-found case below.
        for (String id : new String[] {"", "abc"}) {
            assertFails(VariableConstant.FILEUUID_NOT_VALID, id);
        }
        String unknown = UUID.randomUUID().toString();
        assertFails(VariableConstant.CAN_NOT_FIND_FILE + unknown, unknown);
    }
}
