/*
 * Sends a batch of local files over one TCP connection, on the background worker that
 * IntentService runs. onHandleIntent acts only on "SEND_FILE" intents and reads the file paths,
 * host and port from the extras. It connects with a one-second timeout and writes an int file
 * count, then for each file its length as a long, its name via writeUTF, and its raw bytes through
 * copyStream. copyStream leaves the output open, so one DataOutputStream carries every file, and
 * closing it at the end flushes the buffer. The finally block makes sure the socket gets closed on
 * both the success and the failure path.
 */
package com.pritalia.shareapps.wifi;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class FileTransferService extends IntentService {

    /**
     * IntentService uses the name passed to super to name its worker thread.
     */
    public FileTransferService () {
        super("FileTransferService");
    }

    /**
     * Service接收到intent请求后在后台默认自动开辟一个线程答应，避免了堵塞UI主线程。一次只处理一个请求。
     *
     * @param intent 请求intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents with any other action do nothing at all.
        if (intent != null && intent.getAction().equals("SEND_FILE")) {
            ArrayList<String> fileUrl = intent.getExtras().getStringArrayList("file_url");
            String host = intent.getExtras().getString("host");
            Socket socket = new Socket();
            //接收端服务器的端口号
            int port = intent.getExtras().getInt("port");
            try {
                //封装一个本地地址到bind中, socket以此通道通信
                socket.bind(null);
                //连接到接收端的服务端socketServer上, 这里等待最长1秒去等待连接属性的建立，否则放弃
                //阻塞，如果没有建立成功会抛出异常
                socket.connect((new InetSocketAddress(host, port)), 1000);
                //发送端获得通道输出流(既然是写任务，就得拿到输出流), 将文件转为字节流输送给服务端
                OutputStream outputStream = socket.getOutputStream();
                //BufferedOutputStream 封装下来提高写入性能
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                //客户端将数据的大小和数据类型等信息发送到服务端
                DataOutputStream dos = new DataOutputStream(bufferedOutputStream);

                // The stream layout is count, then per file: 8-byte length, name (2-byte length
                // prefix plus modified UTF-8), then the content. For example, one 10-byte file
                // "a.txt" gives 4 + 8 + 7 + 10 = 29 bytes.
                int size = fileUrl.size();
                dos.writeInt(size);

                for (String url : fileUrl) {
                    File file = new File(url);
                    InputStream inputStream;
                    // The length goes out before any content, so a reader can tell where this
                    // file's bytes end and the next header starts.
                    dos.writeLong(file.length());
                    dos.writeUTF(file.getName());
                    //以读的方式打开本地文件
                    inputStream = this.getApplicationContext().getContentResolver().openInputStream(Uri.fromFile(file));
                    //传输文件
                    if (!FileTransferService.copyStream(inputStream, dos)) {
                        // One failed copy aborts the rest of the batch, because the exception
                        // jumps to the catch below.
                        throw new IOException("Could not copy " + url);
                    }
                }

                // Closing the DataOutputStream flushes the BufferedOutputStream; without this, the
                // tail of the last file could stay unsent in the buffer.
                dos.close();

            } catch (Exception e) {
                // Every failure, including a connect timeout, is only logged, and the caller gets
                // no result back.
                e.printStackTrace();
            } finally {
                //finally是无论是否发生异常都会执行此模块的方法
                if (!socket.isClosed()) {
                    // After a successful dos.close() the socket is usually closed already, so this
                    // close mainly runs on the failure path.
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 将InputStream的内容写入OutputStream，完成后关闭InputStream
     */
    public static boolean copyStream(InputStream inputStream, OutputStream dos) {

        try {
            // Reads go in 1024-byte chunks, and only len bytes of each are written; a 2500-byte
            // file goes out as 1024, 1024 and 452.
            byte buf[] = new byte[1024];
            int len;
            //如果读到文件最末，则会返回-1
            while ((len = inputStream.read(buf)) != -1) {
                //将数据写入到输出流中,注意要指定截取长度len
                dos.write(buf, 0, len);
            }
            //只关闭输入流，输出流由调用方关闭
            inputStream.close();
            // True means the input was read to end-of-stream and every chunk was written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // False tells onHandleIntent to abort the batch.
            return false;
        }
    }

}
