/*
 * Runs one Wi-Fi Direct file transfer screen: it advertises a DNS-SD service and discovers others,
 * connects to the device whose service answers, and starts a socket task once a group forms. The
 * group owner listens on a server socket while the other side connects to the owner's address;
 * either role may send or receive, as set by the fragment arguments. Both sides use one framing: a
 * file count, then per file a size, a UTF name and the raw bytes, then a one-int acknowledgement
 * back to the sender. Background tasks never touch views; they post messages to the handler, which
 * owns the file list, the progress bars, the byte totals and the final success or error screen.
 */
package com.pritalia.shareapps.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.Logger;
import com.pritalia.shareapps.views.SuccessTickView;
import com.skyfishjy.library.RippleBackground;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two Wi-Fi P2P callbacks implemented here, onPeersAvailable and onConnectionInfoAvailable,
 * drive the state machine held in transferState.
 */
public class WifiMainFragment2 extends Fragment implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.llFiles)
    protected LinearLayout llFiles;
    @BindView(R.id.tvCount)
    protected TextView tvCount;
    @BindView(R.id.llInfo)
    protected LinearLayout llInfo;
    @BindView(R.id.llSuccess)
    protected LinearLayout llSuccess;
    @BindView(R.id.tvSize)
    protected TextView tvSize;
    @BindView(R.id.llTransferInfo)
    protected LinearLayout llTransferInfo;
    @BindView(R.id.rippleAnimation)
    protected RippleBackground rippleAnimation;
    @BindView(R.id.btnFinish)
    protected Button btnFinish;
    @BindView(R.id.tvTips)
    protected TextView tvTips;
    @BindView(R.id.tvTotalInfo)
    protected TextView tvTotalInfo;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    /**
     * Tasks are added when started and removed in their onPostExecute, so onDestroyView only
     * cancels those still running.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();

    /**
     * Guards onConnectionInfoAvailable against starting a second task; it only becomes
     * Disconnected when removeGroup reports success.
     */
    private TransferState transferState = TransferState.InitState;

    /**
     * Reread from the arguments on every onResume; it picks receiveFiles or sendFiles in both
     * tasks, independent of which side owns the group.
     */
    private boolean isReceiving = true;
    private ArrayList<String> filePaths;
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Sum of the sizes of completed files, added in the progress handler once a file's final count
     * equals its size; shown as the running total and in the final summary.
     */
    private long transferredBytes;
    private List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    /**
     * Newest file sits at index 0 because MSG_FILE_START inserts at the head, which is why
     * progress messages always update row 0.
     */
    private List<FileItem> fileInfos = new ArrayList<>();

    /**
     * Kept so reconnectToPeer can remove this discovery request before connecting.
     */
    private WifiP2pDnsSdServiceRequest serviceRequest;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dot animation reposts itself every 400 ms, so pending messages are dropped here to
        // keep the handler from touching views of a destroyed layout.
        handler.removeMessages(MSG_UPDATE_DOT);
        // After a successful removeGroup the group and services are already gone, so teardown is
        // only repeated otherwise.
        if (transferState != TransferState.Disconnected) {
            resetConnection();
        }
        // cancel(true) interrupts the worker; the send and receive loops also check isCancelled
        // before each new file.
        for (AsyncTask task : runningTasks) {
            task.cancel(true);
        }
    }

    /**
     * Registers the TXT and service listeners, adds a generic DNS-SD request, then starts
     * discovery; the listeners are set first so no response arrives without a handler.
     */
    private void startServiceDiscovery() {
        WifiP2pManager.DnsSdTxtRecordListener txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {
            @Override
            public void onDnsSdTxtRecordAvailable(String fullDomain, Map record, WifiP2pDevice device) {
                Log.d("wifidirect", "DnsSdTxtRecord available -" + record.toString());
                // The TXT record usually comes before the service response for the same device, so
                // the name stored here by MAC address is available when the service listener runs.
                buddyNames.put(device.deviceAddress, (String) record.get("buddyname"));
            }
        };

        WifiP2pManager.DnsSdServiceResponseListener servListener = new WifiP2pManager.DnsSdServiceResponseListener() {
            @Override
            public void onDnsSdServiceAvailable(String instanceName, String registrationType,
                                                WifiP2pDevice srcDevice) {
                Logger.debugWithTag("onDnsSdServiceAvailable", registrationType.toString());

                // Replaces the device name with the advertised buddy name when one was seen,
                // otherwise keeps the framework's name.
                srcDevice.deviceName = buddyNames.containsKey(srcDevice.deviceAddress) ? buddyNames.get(srcDevice.deviceAddress) : srcDevice.deviceName;
                // Every service response starts a connection attempt to the device that sent it.
                reconnectToPeer(srcDevice.deviceAddress);
                Log.d("wifidirect", "onBonjourServiceAvailable " + instanceName + " " + registrationType + " " + srcDevice.toString());
            }
        };
        p2pManager.setDnsSdResponseListeners(p2pChannel, servListener, txtListener);
        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        p2pManager.addServiceRequest(p2pChannel, serviceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.debugWithTag("addServiceRequest", "onSuccess");
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.debugWithTag("addServiceRequest", "onFailure");
            }
        });
        p2pManager.discoverServices(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.debugWithTag("discoverServices", "onSuccess");
            }

            @Override
            public void onFailure(int code) {
                Logger.debugWithTag("discoverServices", "onFailure" + code);
            }
        });
    }


    @OnClick(R.id.btnFinish)
    protected void onClickFinish() {
        getActivity().finish();
    }


    /**
     * Tears down the group and services first, then swaps the transfer panel for the success panel
     * with the total bytes and the number of files that were started.
     */
    private void onTransferFinished() {
        Logger.logError("finishTransfer");
        resetConnection();

        btnFinish.setVisibility(View.VISIBLE);
        llTransferInfo.setVisibility(View.GONE);
        llSuccess.setVisibility(View.VISIBLE);

        if (isReceiving) {
            tvTotalInfo.setText(getString(R.string.received_total_info, AppUtils.formatSize(transferredBytes), fileInfos.size()));
        } else {
            tvTotalInfo.setText(getString(R.string.sent_total_info, AppUtils.formatSize(transferredBytes), fileInfos.size()));
        }
        playSuccessAnimation();
    }

    /**
     * Creates filesAdapter, which the handler dereferences on MSG_FILE_START and
     * MSG_TRANSFER_FINISH; it runs in the same main-thread call that starts the task, so it is in
     * place before any posted message is handled.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        filesAdapter = new FilesAdapter();
        recyclerView.setAdapter(filesAdapter);
    }

    /**
     * The mask views animate with the two children of the loaded set, then the tick animation
     * runs; its end shows the success text, and the end of that text's animation fades in the
     * total info.
     */
    private void playSuccessAnimation() {
        SuccessTickView successTick = getView().findViewById(R.id.success_tick);
        final View maskLeft = getView().findViewById(R.id.mask_left);
        final View maskRight = getView().findViewById(R.id.mask_right);
        final TextView successText = getView().findViewById(R.id.tvSuccess);
        final Animation rotationAnim = AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
        maskLeft.startAnimation(set.getAnimations().get(0));
        maskRight.startAnimation(set.getAnimations().get(1));
        successTick.startTickAnim(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                successText.setVisibility(View.VISIBLE);
                // On the sending side the success text keeps its layout default.
                if (isReceiving) {
                    successText.setText(R.string.receive_successfully);
                }
                Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_anim);
                inAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        tvTotalInfo.setVisibility(View.VISIBLE);
                        tvTotalInfo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_in_anim));
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {

                    }
                });
                successText.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
        // startAnimation replaces whatever animation maskRight is running, so from here it runs
        // the rotation.
        maskRight.startAnimation(rotationAnim);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The role and paths are refreshed on each resume; a task reads these fields when it runs,
        // not when it was created.
        isReceiving = getArguments().getBoolean("isReceiveFile");
        filePaths = getArguments().getStringArrayList("filePaths");
        if (isReceiving) {
            tvTips.setText(R.string.wifi_receive_files_tips);
        }
    }

    /**
     * Advertises a TXT record with the listen port (the same value both socket tasks use), a buddy
     * name with a random suffix from 0 to 999, and a visibility flag, then starts discovery.
     */
    private void registerLocalService() {
        Map<String, String> record = new HashMap<String, String>();
        record.put("listenport", String.valueOf(8898));
        record.put("buddyname", "John Doe" + (int) (Math.random() * 1000));
        record.put("available", "visible");

        WifiP2pDnsSdServiceInfo serviceInfo = WifiP2pDnsSdServiceInfo.newInstance("_test", "_presence._tcp", record);

        p2pManager.addLocalService(p2pChannel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.debugWithTag("addLocalService", "onSuccess");
            }

            @Override
            public void onFailure(int reason) {
                Logger.debugWithTag("addLocalService", "onFailure" + reason);
            }
        });
        startServiceDiscovery();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks for this channel come on the main looper, so the P2P listeners and the handler
        // share one thread and need no locking for the fields they share.
        p2pManager = (WifiP2pManager) getContext().getSystemService(Context.WIFI_P2P_SERVICE);
        p2pChannel = p2pManager.initialize(getContext(), Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {

            }
        });

        // Service registration and discovery begin in onCreate, before the view exists; the first
        // UI update happens in onViewCreated.
        registerLocalService();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

    }

    /**
     * Uses push-button WPS; onSuccess only means the request was accepted, and the actual result
     * arrives later through onConnectionInfoAvailable.
     */
    public void connectToPeer(String deviceAddress) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        config.wps.setup = WpsInfo.PBC;

        p2pManager.connect(p2pChannel, config, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(getActivity(), "Connect failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the stored discovery request first so it produces no further responses; the field is
     * not cleared, so a later call removes it again.
     */
    public void reconnectToPeer(String deviceAddress) {
        if (serviceRequest != null) {
            p2pManager.removeServiceRequest(p2pChannel, serviceRequest, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int reason) {

                }
            });
        }
        connectToPeer(deviceAddress);
    }

    /**
     * All three teardown calls are asynchronous and run independently; only removeGroup's success
     * changes transferState.
     */
    public void resetConnection() {
        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                transferState = TransferState.Disconnected;
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.e("wifidirect", "disconnect faile reason: " + reasonCode);
            }
        });

        p2pManager.clearLocalServices(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int reason) {

            }
        });
        p2pManager.clearServiceRequests(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int reason) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the next lines, which use rippleAnimation and llInfo.
        ButterKnife.bind(this, view);

        new WifiP2pReceiver(p2pManager, p2pChannel, null);

        rippleAnimation.startRippleAnimation();
        addInfoItem(getString(R.string.preparing));
    }

    /**
     * Replaces the discovery view (ripple, status rows, tips) with the file list and transfer
     * totals, then builds the list adapter.
     */
    private void showTransferView() {
        //开始传输
        rippleAnimation.stopRippleAnimation();
        rippleAnimation.setVisibility(View.GONE);
        llFiles.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        llTransferInfo.setVisibility(View.VISIBLE);
        TextView tvTransferInfo = llTransferInfo.findViewById(R.id.tvTransferInfo);
        if (isReceiving) {
            tvTransferInfo.setText(R.string.receive);
        }
        tvTips.setVisibility(View.GONE);
        setupRecyclerView();
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // The peer list is refreshed on every callback, but it is only acted on while in
        // DiscoverPeers.
        peers.clear();
        peers.addAll(peerList.getDeviceList());
        if (transferState == TransferState.DiscoverPeers) {
            if (peers.size() == 0) {
                Log.e("wifidirect", "the peers size is 0");
                return;
            }
            Log.e("wifidirect", "the peers size is " + peers.size());
            for (int i = 0; i < peers.size(); i++) {
                Log.e("wifidirect", peers.get(i).toString());
            }

            // The receiver connects to the first peer found; the sender only waits for the other
            // side to connect.
            if (isReceiving) {
                transferState = TransferState.Connecting;
                connectToPeer(peers.get(0).deviceAddress);
            } else {
                transferState = TransferState.WaitingForConnect;
            }
        }
    }

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        addInfoItem(getString(R.string.start_transfer));
        Logger.debugWithTag("wifidirect", "onConnectionInfoAvailable =" + info.toString());
        Logger.debugWithTag("wifidirect", "onConnectionInfoAvailable wifiTransferState=" + transferState);
        // Connection info may arrive more than once; this check keeps a second call from starting
        // another task while the first is being set up.
        if (transferState == TransferState.Connected) {
            return;
        }
        transferState = TransferState.Connected;

        TransferTask transferTask;
        // Group ownership decides only who listens and who dials; the direction of the transfer
        // still follows isReceiving.
        if (info.groupFormed && info.isGroupOwner) {
            transferTask = new ServerTransferTask();
            runningTasks.add(transferTask);
            transferTask.execute();

        } else if (info.groupFormed) {
            transferTask = new ClientTransferTask(info.groupOwnerAddress.getHostAddress());
            runningTasks.add(transferTask);
            transferTask.execute();
        }
        transferState = TransferState.Transfer;
        showTransferView();
    }

    /**
     * 抽象的传输任务,Server和Client共用的文件收发逻辑.
     */
    protected abstract class TransferTask extends AsyncTask<Void, Void, Void> {
        // 1 after a transfer that ended normally, 0 after a failed one
        protected int resultCode = 1;

        /**
         * 等待接收方的确认
         */
        private void awaitAck(Socket socket) {
            // Blocks until the receiver's one-int acknowledgement arrives; its value is ignored,
            // and any read failure, including EOF or timeout, marks the transfer failed.
            try {
                InputStream is = socket.getInputStream();
                BufferedInputStream bufis = new BufferedInputStream(is);
                DataInputStream dis = new DataInputStream(bufis);
                dis.readInt();
                // Closing a socket stream also closes the socket, so nothing can be read or
                // written on it after this.
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 0;
            }
        }

        /**
         * Reads the count, then for each file its size, its name and exactly that many bytes,
         * writes each to its category folder, and finally sends the acknowledgement.
         */
        protected void receiveFiles(Socket socket) throws IOException {

            DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            InputStream is = socket.getInputStream();
            BufferedInputStream bufis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bufis);

            int fileCount = dis.readInt();
            File listFile[] = new File[fileCount];
            // Cancellation is checked only between files; a file in progress is read to its end.
            for (int i = 0; i < fileCount && !isCancelled(); i++) {
                long fileSize = dis.readLong();
                String fileName = dis.readUTF();

                // The target folder comes from the file type derived from the name, and the name
                // sent by the peer is used as the file name.
                listFile[i] = new File(FileUtil.getCategoryPath(FileUtil.getFileType(fileName)), fileName);
                // Throws IOException when the name resolves outside the category folder, for
                // example a name such as ../x, which fails the whole transfer.
                checkInsideDir(new File(String.valueOf(FileUtil.getCategoryPath(FileUtil.getFileType(fileName)))), listFile[i]);

                FileItem fileInfo = new FileItem();
                fileInfo.title = fileName;
                fileInfo.size = fileSize;
                fileInfo.filePath = listFile[i].getPath();

                // arg1 is the zero-based index and arg2 the total count, shown by the handler as
                // (index+1/count).
                handler.sendMessage(handler.obtainMessage(MSG_FILE_START, i, fileCount, fileInfo));

                FileOutputStream fos = new FileOutputStream(listFile[i]);
                BufferedOutputStream bufos = new BufferedOutputStream(fos);
                long receivedBytesPerFile = 0L;
                byte[] buff = new byte[1024];
                long lastUpdateTime = 0;
                // Never asks for more than the bytes left in this file, so the next file's header
                // stays in the stream; for a 2500-byte file it reads up to 1024, 1024, then at
                // most 452. Reads go through bufis, the stream dis wraps, so bytes it already
                // buffered are not lost.
                while (receivedBytesPerFile < fileSize) {
                    if (fileSize - receivedBytesPerFile > buff.length) {
                        int receivedBytes = bufis.read(buff);
                        // A read of -1 means the peer closed the stream before the announced size
                        // was reached.
                        if (receivedBytes < 0) {
                            throw new EOFException();
                        }
                        receivedBytesPerFile += receivedBytes;
                        bufos.write(buff, 0, receivedBytes);
                    } else if (fileSize - receivedBytesPerFile > 0 && fileSize - receivedBytesPerFile <= buff.length) {
                        int receivedBytes = bufis.read(buff, 0, (int) (fileSize - receivedBytesPerFile));
                        if (receivedBytes < 0) {
                            throw new EOFException();
                        }
                        receivedBytesPerFile += receivedBytes;
                        bufos.write(buff, 0, receivedBytes);
                    }

                    // Progress is sent at most about every 100 ms; lastUpdateTime starts at 0, so
                    // the first chunk reports at once.
                    if (receivedBytesPerFile < fileSize && System.currentTimeMillis() - lastUpdateTime > 100) {
                        lastUpdateTime = System.currentTimeMillis();
                        handler.sendMessage(handler.obtainMessage(MSG_FILE_PROGRESS_UPDATE, receivedBytesPerFile));
                    }
                }
                // The final exact count equals the size, which is what makes the handler add this
                // file to transferredBytes.
                handler.sendMessage(handler.obtainMessage(MSG_FILE_PROGRESS_UPDATE, receivedBytesPerFile));

                bufos.close();
            }
            sendAck(writer);
            writer.close();
            dis.close();
        }

        /**
         * Compares canonical paths, so .. segments and symbolic links are resolved before the
         * check.
         */
        private void checkInsideDir(File dir, File target) throws IOException {
            String basePath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling folder with the same prefix passing, for
            // example /a/musicx/f against base /a/music.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.startsWith(prefix)) {
                throw new IOException("Invalid file name: " + target.getName());
            }
        }

        /**
         * 通知发送方已接收完毕
         */
        private void sendAck(DataOutputStream writer) {
            // Writes the value 1 and flushes so it leaves the buffer at once; a failure here is
            // only logged.
            try {
                writer.writeInt(1);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        protected void sendFiles(Socket socket) throws IOException {
            OutputStream os = socket.getOutputStream();
            BufferedOutputStream bufos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bufos);
            //写入文件数组长度
            dos.writeInt(filePaths.size());
            for (int i = 0; i < filePaths.size() && !isCancelled(); i++) {
                String pathname = filePaths.get(i);
                File file = new File(pathname);
                // This size is sent ahead of the content, and the receiver reads exactly this many
                // bytes.
                long fileSize = file.length();
                String fileName = file.getName();

                FileItem fileInfo = new FileItem();
                fileInfo.title = fileName;
                fileInfo.size = fileSize;
                fileInfo.filePath = pathname;

                handler.sendMessage(handler.obtainMessage(MSG_FILE_START, i, filePaths.size(), fileInfo));
                //注意读的顺序
                dos.writeLong(fileSize);
                dos.writeUTF(fileName);
                InputStream input = getContext().getContentResolver().openInputStream(Uri.fromFile(file));
                byte[] buf = new byte[1024];
                int len;
                long sentBytesPerFile = 0L;
                long lastUpdateTime = 0;
                try {
                    // Copies until the input ends; the in-loop progress messages stay below the
                    // file size, so only the message after the loop reports the full count.
                    while ((len = input.read(buf)) != -1) {
                        dos.write(buf, 0, len);
                        sentBytesPerFile += len;
                        if (sentBytesPerFile < fileSize && System.currentTimeMillis() - lastUpdateTime > 100) {
                            lastUpdateTime = System.currentTimeMillis();
                            handler.sendMessage(handler.obtainMessage(MSG_FILE_PROGRESS_UPDATE, sentBytesPerFile));
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(MSG_FILE_PROGRESS_UPDATE, sentBytesPerFile));
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The input is closed before the error is rethrown, so a failed send does not
                    // leave it open.
                    input.close();
                    throw e;
                }
            }
            // Flushing before waiting matters: without it the last buffered bytes stay here, the
            // receiver never reaches its ack, and both sides block until the read timeout.
            dos.flush();
            awaitAck(socket);
            dos.close();
        }

    }

    /**
     * 作为Client连接到Group Owner后进行的传输
     */
    private class ClientTransferTask extends TransferTask {
        private String host;

        public ClientTransferTask(String host) {
            this.host = host;
        }

        /**
         * Dials the group owner; any IOException, including connect or read timeouts, sets
         * resultCode to 0, and the socket is closed on every path.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Socket socket = null;
            try {
                socket = new Socket();
                // Each blocking read fails after 10 s of silence, which also bounds the wait for
                // the ack.
                socket.setSoTimeout(10 * 1000);
                // Binding to null picks any free local address and port before connecting.
                socket.bind(null);
                // Port 8898 matches both the server socket and the listenport value in the
                // advertised record.
                socket.connect(new InetSocketAddress(host, 8898), 10 * 1000);
                if (isReceiving) {
                    receiveFiles(socket);
                } else {
                    sendFiles(socket);
                }
            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 0;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            runningTasks.remove(this);
            // resultCode goes in arg1; the handler treats 0 as failure and anything else as
            // success.
            handler.sendMessage(handler.obtainMessage(MSG_TRANSFER_FINISH, resultCode, 0));
        }
    }

    /**
     * Server
     * 用ServerSocket等待Client的连接,然后与第一个连上来的client传输文件
     */
    private class ServerTransferTask extends TransferTask {
        /**
         * Listens on the shared port and serves only the first client that connects; the server
         * socket is closed in finally.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ServerSocket serverSocket = null;
            try {
                serverSocket = new ServerSocket(8898);
                // accept gives up after 10 s, and the resulting timeout exception marks the
                // transfer failed.
                serverSocket.setSoTimeout(10 * 1000);

                Socket socket;
                socket = serverSocket.accept();
                if (isReceiving) {
                    receiveFiles(socket);
                } else {
                    sendFiles(socket);
                }

            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 0;
            } finally {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handler.sendMessage(handler.obtainMessage(MSG_TRANSFER_FINISH, resultCode, 0));
            runningTasks.remove(this);
        }
    }


    /**
     * Shows fileInfos in order, newest first, each row with name, size text and a percent bar.
     */
    class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

        public FilesAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.wifi_transfer_file_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.position = position;
            FileItem fileInfo = fileInfos.get(position);
            holder.tvName.setText(fileInfo.title);
            holder.image.setImageResource(R.drawable.app);
            String total = AppUtils.formatSize(fileInfo.size);
            // This branch also covers zero-length files, so the division below never gets a size
            // of 0.
            if (fileInfo.transferred >= fileInfo.size) {
                holder.progressBar.setProgress(100);
                holder.tvSize.setText(total + " / " + total);
            } else {
                // Percent of bytes done, for example 512 of 2048 bytes gives 25.
                holder.progressBar.setProgress((int) (fileInfo.transferred * 100 / fileInfo.size));
                holder.tvSize.setText(AppUtils.formatSize(fileInfo.transferred) + " / " + total);
            }
        }

        @Override
        public int getItemCount() {
            return fileInfos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set on every bind so the row's click listener looks up the item currently shown.
             */
            public int position;
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.image)
            public ImageView image;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.progressBar)
            public ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileItem f = fileInfos.get(position);
                    }
                });
            }
        }
    }

    private FilesAdapter filesAdapter;


    /**
     * MSG_UPDATE_DOT carries no data; MSG_FILE_PROGRESS_UPDATE carries a Long byte count in obj;
     * MSG_TRANSFER_FINISH carries the result code in arg1; MSG_FILE_START carries index, count and
     * a FileItem.
     */
    private static final int MSG_UPDATE_DOT = 0;

    private static final int MSG_FILE_PROGRESS_UPDATE = 1;
    private static final int MSG_TRANSFER_FINISH = 2;
    private static final int MSG_FILE_START = 3;
    /**
     * States pass from discovery through connecting to transfer; Disconnected is set only by a
     * successful removeGroup.
     */
    private enum TransferState {
        InitState,
        DiscoverPeers,
        Connecting,
        WaitingForConnect,
        Connected,
        Transfer,
        Disconnected,
    }

    /**
     * The newest status row; its tag holds the text without dots, which the dot animation
     * restores.
     */
    private View infoItemView;

    /**
     * Marks the previous status row done by showing its icon and restoring its text without dots,
     * appends a new row, and restarts the dot cycle on it.
     */
    private void addInfoItem(String string) {
        // Dropping the pending message keeps exactly one 400 ms dot cycle running.
        handler.removeMessages(MSG_UPDATE_DOT);
        if (infoItemView != null) {
            infoItemView.findViewById(R.id.imgStatus).setVisibility(View.VISIBLE);
            ((TextView) infoItemView.findViewById(R.id.text)).setText((String) infoItemView.getTag());
        }

        infoItemView = LayoutInflater.from(getContext()).inflate(R.layout.wifi_transfer_info_item, llInfo, false);

        ((TextView) infoItemView.findViewById(R.id.text)).setText(string);
        infoItemView.setTag(string);
        llInfo.addView(infoItemView);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_DOT, 400);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_DOT) {
                TextView textView = infoItemView.findViewById(R.id.text);
                String string = textView.getText().toString();
                String originString = (String) infoItemView.getTag();
                // Cycles the dots: a base text gains one dot per tick up to three, then returns to
                // the base text, so it goes base, base., base.., base..., base.
                if (string.length() - originString.length() >= 3) {
                    textView.setText(originString);
                } else {
                    textView.setText(string + ".");
                }
                handler.sendEmptyMessageDelayed(MSG_UPDATE_DOT, 400);
            } else if (msg.what == MSG_FILE_PROGRESS_UPDATE) {
                // Row 0 is the file in progress because MSG_FILE_START inserts each new file at
                // the head.
                FilesAdapter.ViewHolder vh = (FilesAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(0);

                Long sentBytes = (Long) msg.obj;
                if (vh != null && fileInfos.size() > 0) {
                    long total = fileInfos.get(0).size;
                    fileInfos.get(0).transferred = sentBytes;
                    vh.tvSize.setText(AppUtils.formatSize(sentBytes) + "/" + AppUtils.formatSize(total));
                    // A zero-size file shows 100 percent rather than dividing by zero.
                    vh.progressBar.setProgress(total > 0 ? (int) (sentBytes * 100 / total) : 100);

                }
                // The running total is the completed files plus the bytes of the current one.
                tvSize.setText(AppUtils.formatSize(transferredBytes + sentBytes));
                // Only the final message of a file equals its size, so each file is added once;
                // with sizes 100 and 50 the total reads 100 and then 150.
                if (sentBytes == fileInfos.get(0).size) {
                    transferredBytes += sentBytes;
                }
            } else if (msg.what == MSG_TRANSFER_FINISH) {
                filesAdapter.notifyDataSetChanged();
                // A failed transfer shows an error and closes the activity; a successful one moves
                // to the success screen.
                if (msg.arg1 == 0) {
                    Toast.makeText(getActivity(), R.string.error_transfer_message, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    onTransferFinished();
                }
            } else if (msg.what == MSG_FILE_START) {
                int index = msg.arg1;
                int count = msg.arg2;
                FileItem item = (FileItem) msg.obj;
                fileInfos.add(0, item);
                filesAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                // For the first of three files this shows (1/3).
                tvCount.setText("(" + (index + 1) + "/" + count + ")");
            }
        }
    };

    /**
     * Filled by the TXT record listener and read by the service response listener, keyed by device
     * MAC address.
     */
    final HashMap<String, String> buddyNames = new HashMap<>();
}
