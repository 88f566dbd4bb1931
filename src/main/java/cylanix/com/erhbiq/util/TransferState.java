package cylanix.com.erhbiq.util;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import cylanix.com.erhbiq.App;
import doc.clone.each.model.trans.ReceiveFileEvent;
import doc.clone.each.model.trans.SendFileEvent;
import doc.clone.each.model.trans.TransmissionStatusModel;
import doc.clone.each.model.trans.TransmissionType;

/**
 * The state of the phone-to-phone transfer, shared by its screens: what is being sent and where,
 * and the receiving side. It also holds the protocol, both ends, over one TCP connection on PORT:
 * the sender writes the file count (int), then per file its name (UTF), length (long) and bytes;
 * the receiver answers one byte (1) per file once it is stored.
 */
public final class TransferState {
    public static final int PORT = 18686;
    public static List<String> sendFiles = new ArrayList<>();
    public static String sendAddress = "";
    /** The last status of each file of the current (or last) send, by position; null until its turn. */
    public static TransmissionStatusModel[] sendStatus = new TransmissionStatusModel[0];
    /** 1 while files are being received. */
    public static int receiveState;
    public static boolean receivePageClosed = true;
    public static boolean receiveThreadStarted;
    public static StringBuilder receiveLog = new StringBuilder();
    /** Listens while the receive page is open (or a receive is under way). */
    static volatile ServerSocket server;
    private static Thread sendThread;

    private TransferState() {
    }

    /** Waits (up to a second) for one sender and receives its files; closes the port while the page is closed. */
    public static void receive() {
        try {
            if (receivePageClosed) {
                if (server != null) {
                    server.close();
                    server = null;
                }
                Thread.sleep(1000);
                return;
            }
            if (server == null) {
                server = new ServerSocket(PORT);
                server.setSoTimeout(1000);
            }
            try (Socket socket = server.accept()) {
                receiveState = 1;
                receiveLog.setLength(0);
                receiveFrom(socket);
            } catch (SocketTimeoutException ignored) {
            } catch (IOException e) {
                log("接收中断：" + e.getMessage());
            }
        } catch (IOException | InterruptedException e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        } finally {
            receiveState = 0;
        }
    }

    private static void receiveFrom(Socket socket) throws IOException {
        log("已连接：" + socket.getInetAddress().getHostAddress());
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream answer = socket.getOutputStream();
        File folder = new File(App.getInstance().getSavePath(), "receive");
        folder.mkdirs();
        int count = in.readInt();
        byte[] buffer = new byte[8192];
        for (int i = 0; i < count; i++) {
            String name = new File(in.readUTF()).getName();
            long left = in.readLong();
            File file = new File(folder, name);
            if (file.exists()) {
                file = new File(folder, System.currentTimeMillis() + "_" + name);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        throw new EOFException("连接已断开");
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            answer.write(1);
            answer.flush();
            log("已接收：" + file.getName());
        }
        log("接收完成，共" + count + "个文件，保存在" + folder.getPath());
    }

    private static void log(String line) {
        receiveLog.append(line).append('\n');
        EventBus.getDefault().post(new ReceiveFileEvent(line + "\n"));
    }

    /** Sends sendFiles to sendAddress on a thread of its own, unless a send is under way. */
    public static void startSend() {
        if (sendThread != null && sendThread.isAlive()) {
            return;
        }
        sendStatus = new TransmissionStatusModel[sendFiles.size()];
        sendThread = new Thread(TransferState::send);
        sendThread.start();
    }

    private static void send() {
        List<String> files = sendFiles;
        int position = 0;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(sendAddress, PORT), 5000);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            InputStream answer = socket.getInputStream();
            out.writeInt(files.size());
            byte[] buffer = new byte[8192];
            for (; position < files.size(); position++) {
                status(position, TransmissionType.SENDING, 0);
                File file = new File(files.get(position));
                long length = file.length();
                out.writeUTF(file.getName());
                out.writeLong(length);
                try (InputStream in = new FileInputStream(file)) {
                    long sent = 0;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        sent += read;
                        int percent = (int) (sent * 100 / length);
                        if (percent != sendStatus[position].getProgress()) {
                            status(position, TransmissionType.PROGRESS, percent);
                        }
                    }
                }
                out.flush();
                if (answer.read() != 1) {
                    throw new EOFException();
                }
                status(position, TransmissionType.SUCCESS, 100);
            }
        } catch (IOException e) {
            for (; position < files.size(); position++) {
                status(position, TransmissionType.FAIL, 0);
            }
        } finally {
            sendFiles = new ArrayList<>();
            sendAddress = "";
        }
    }

    private static void status(int position, TransmissionType type, int progress) {
        sendStatus[position] = new TransmissionStatusModel(position, type, progress);
        EventBus.getDefault().post(type == TransmissionType.PROGRESS ? sendStatus[position] : new SendFileEvent(position, type));
    }
}
