package cn.evberia.sdsi.paas.file;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import java.net.URI;

/**
 * S3 服务器的替身(stand-in): 用 S3Proxy 与 jclouds 的内存存储 transient,
 * 在 127.0.0.1 的空闲端口上代替真正的 S3 兼容对象存储, 只供测试与示例使用。
 *
 */
public class S3ServerStub implements AutoCloseable {
    /**
     * ak
     */
    public static final String ACCESS_KEY = "stub-access-key";

    /**
     * sk
     */
    public static final String SECRET_KEY = "stub-secret-key";

    private final BlobStoreContext context;
    private final S3Proxy s3Proxy;

    /**
     * 启动服务并创建 bucket
     * @param bucketName bucket名称
     * @throws Exception 启动失败
     */
    public S3ServerStub(String bucketName) throws Exception {
        // Objects live only in jclouds' in-memory transient store, so, unlike a real S3 service,
        // everything uploaded is lost when close runs.
        context = ContextBuilder.newBuilder("transient")
                .credentials(ACCESS_KEY, SECRET_KEY).build(BlobStoreContext.class);
        context.getBlobStore().createContainerInLocation(null, bucketName);
        s3Proxy = S3Proxy.builder().blobStore(context.getBlobStore())
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
                .endpoint(URI.create("http://127.0.0.1:0")).build();
        s3Proxy.start();
        while (!"STARTED".equals(s3Proxy.getState())) {
            Thread.sleep(10);
        }
    }

    /**
     * 服务路径
     * @return 127.0.0.1:端口
     */
    public String getEndpoint() {
        return "127.0.0.1:" + s3Proxy.getPort();
    }

    /**
     * 停止服务
     * @throws Exception 停止失败
     */
    @Override
    public void close() throws Exception {
        s3Proxy.stop();
        context.close();
    }
}
