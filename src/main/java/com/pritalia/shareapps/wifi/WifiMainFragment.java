/*
 * Runs one file transfer between two devices, over either Wi-Fi Direct or a shared Wi-Fi hotspot,
 * and drives the screen that shows its progress. resetConnection picks the path: if this device's
 * hotspot is on, it listens on TRANSFER_SERVER_PORT; otherwise it starts P2P peer discovery and,
 * at the same time, tries the current Wi-Fi network's DHCP server address as the listening side.
 * Once a socket exists, a SocketTransferTask on a background thread swaps profile names and
 * avatars, streams each file as a size, a name and its raw bytes, and ends with a one-int
 * acknowledgement from the receiving side. Background tasks report to uiHandler by message code,
 * and the views are changed only there and in lifecycle callbacks. transferState is the shared
 * gate that decides which callbacks may still start new work and which are ignored.
 */
package com.pritalia.shareapps.wifi;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.EditProfileActivity;
import com.pritalia.shareapps.ImageLoaderFragment;
import com.pritalia.shareapps.ads.AdCallback;
import com.pritalia.shareapps.ads.InterstitialManager;
import com.pritalia.shareapps.ads.ShownAdHandle;
import com.pritalia.shareapps.device.DeviceFragment;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;
import com.pritalia.shareapps.utils.Logger;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;
import com.pritalia.shareapps.views.SuccessTickView;
import com.skyfishjy.library.RippleBackground;

import org.greenrobot.eventbus.EventBus;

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
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Implements both P2P listener interfaces, so WifiP2pManager peer lists arrive in onPeersAvailable
 * and group details arrive in onConnectionInfoAvailable. The thumbnail caches used by FilesAdapter
 * come from ImageLoaderFragment.
 */
public class WifiMainFragment extends ImageLoaderFragment implements
        WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    public static final String WIFI_TAG = "wifidirect";
    /**
     * Both the server task and the client task use this one fixed TCP port, so the two devices
     * only meet if they agree on it.
     */
    private static final int TRANSFER_SERVER_PORT = 48798;
    /**
     * Read from the fragment arguments in onCreate. It picks receiveFiles or sendFiles in every
     * socket task, the texts shown, the direction of the transfer indicator, and whether
     * connectToPeer asks to become group owner.
     */
    private boolean isReceiver = false;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private BroadcastReceiver transferReceiver;
    private IntentFilter receiverFilter = new IntentFilter();
    /**
     * Replaced as a whole on every peer-list callback. Only the first entry is ever used to
     * connect.
     */
    private List<WifiP2pDevice> discoveredPeers = new ArrayList<>();
    @BindView(R.id.tvProfile)
    protected TextView tvProfile;
    @BindView(R.id.llParent)
    protected LinearLayout llParent;
    @BindView(R.id.rippleAnimation)
    protected RippleBackground rippleAnimation;
    @BindView(R.id.llInfo)
    protected LinearLayout llInfo;
    @BindView(R.id.llFiles)
    protected LinearLayout llFiles;
    @BindView(R.id.llTransferInfo)
    protected LinearLayout llTransferInfo;
    @BindView(R.id.llTransferAnim)
    protected LinearLayout llTransferAnim;
    @BindView(R.id.llSuccess)
    protected LinearLayout llSuccess;
    @BindView(R.id.llPeer)
    protected LinearLayout llPeer;
    @BindView(R.id.llMy)
    protected LinearLayout llMy;
    @BindView(R.id.tvCount)
    protected TextView tvCount;
    @BindView(R.id.tvSize)
    protected TextView tvSize;
    @BindView(R.id.tvTips)
    protected TextView tvTips;
    @BindView(R.id.centerImage)
    protected ImageView centerImage;
    @BindView(R.id.imgMy)
    protected ImageView imgMy;
    @BindView(R.id.imgPeer)
    protected ImageView imgPeer;
    @BindView(R.id.tvMyName)
    protected TextView tvMyName;
    @BindView(R.id.tvPeerName)
    protected TextView tvPeerName;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.viewTransferIndicator)
    protected View viewTransferIndicator;
    /**
     * Repeats forever once started in showTransferView, so showTransferComplete has to end it
     * explicitly.
     */
    ValueAnimator transferIndicatorAnimator;
    @BindView(R.id.dashLine)
    protected View dashLine;
    @BindView(R.id.tvTotalInfo)
    protected TextView tvTotalInfo;
    @BindView(R.id.btnFinish)
    protected Button btnFinish;
    private ShownAdHandle interstitialAd;

    /**
     * The newest status row in llInfo. Its tag holds the text without any trailing dots, which
     * lets the dot animation and showStatusItem put the plain text back.
     */
    private View statusView;

    private FilesAdapter filesAdapter;
    /**
     * Every socket task started is added here and removes itself in onPostExecute, so
     * onDestroyView can cancel whatever is still running.
     */
    private List<AsyncTask> runningTasks = new ArrayList<>();
    /**
     * Moves roughly InitState → DiscoverPeers → Connecting or WaitingForConnect → Connected →
     * Transfer → Disconnected. Most callbacks check it first and do nothing outside the states
     * they expect.
     */
    private TransferState transferState = TransferState.InitState;
    private List<Uri> sendUris;
    private AppPreferences userProfile;
    private Bitmap defaultIcon;
    private String mimeType;
    private Context appContext;
    /**
     * Sum of the bytes of the files already finished. The handler adds the current file's progress
     * to it for display and folds that file in once its progress reaches the item size.
     */
    private long transferredBytes;
    private boolean isP2pEnabled;
    /**
     * Written by the background task from the peer's header and read on the handler thread after
     * message 4 is posted, which happens only after both this field and peerName are set.
     */
    private int peerAvatarIndex;
    private String peerName;
    /**
     * Set when a gateway connection is tried; a gateway client task reports its result only if the
     * address it connected to equals this one.
     */
    private String gatewayAddress;
    /**
     * Set by a client task only after its connect call succeeds, so it stays null if no client
     * connection was ever made.
     */
    private String connectedAddress;
    /**
     * Bound to the looper of the thread that builds the fragment. Codes: 0 is the dot-animation
     * tick, 1 is byte progress of the current file, 2 is a finished task (arg1 1 for success or 0
     * for failure, arg2 1 for a timeout), 3 is a new file, 4 is peer profile known, 5 is transfer
     * started, 6 is a failed gateway attempt to retry.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //animate the trailing dots of the status every 400ms
                TextView infoText = statusView.findViewById(R.id.text);
                String currentText = infoText.getText().toString();
                String originalText = (String) statusView.getTag();
                // Adds one dot per tick and goes back to the plain text after three. For example
                // "Waiting" becomes "Waiting.", then "Waiting..", then "Waiting...", then
                // "Waiting" again.
                if (currentText.length() - originalText.length() >= 3) {
                    infoText.setText(originalText);
                } else {
                    infoText.setText(currentText + ".");
                }
                // Re-posting itself keeps the loop going until showStatusItem or onDestroyView
                // removes message 0.
                uiHandler.sendEmptyMessageDelayed(0, 400);
            } else if (msg.what == 5) {
                // Both transfer directions may post this; the state check makes sure the transfer
                // view is built only once.
                if (transferState != TransferState.Transfer) {
                    transferState = TransferState.Transfer;
                    showTransferView();
                }
            } else if (msg.what == 6) {
                // A failed gateway connect is tried again after 5 seconds, but only if no other
                // path has moved the state past discovery in the meantime.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (transferState == TransferState.InitState || transferState == TransferState.DiscoverPeers) {
                            connectToHotspotGateway();
                        }
                    }
                }, 5000);
            } else if (msg.what == 4) {
                // Shows the peer's name and avatar, which the background task stored just before
                // posting this message.
                tvPeerName.setText(peerName);
                imgPeer.setImageResource(EditProfileActivity.getProfileImageRes(peerAvatarIndex));
            } else if (msg.what == 3) {
                //a new file started
                int fileIndex = msg.arg1;
                int fileCount = msg.arg2;
                FileItem fileItem = (FileItem) msg.obj;
                // The new file goes to the front, so index 0 is always the file in progress and
                // the one that message 1 updates.
                transferItems.add(0, fileItem);

                filesAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                tvCount.setText("(" + (fileIndex + 1) + "/" + fileCount + ")");
            } else if (msg.what == 1) {
                // Only the row at position 0 is updated directly. If that row is not on screen,
                // the stored transferred value is still updated and is shown when the row is bound
                // later.
                FilesAdapter.ViewHolder holder = (FilesAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                Long progress = (Long) msg.obj;
                if (transferItems.size() > 0) {
                    long currentTotal = transferItems.get(0).size;
                    transferItems.get(0).transferred = progress;
                    if (holder != null) {
                        holder.tvSize.setText(AppUtils.formatSize(progress) + "/" + AppUtils.formatSize(currentTotal));
                        if (currentTotal > 0) {
                            // Percent done by integer division, for example 512 of 2048 bytes
                            // gives 25. A zero-size file is shown full straight away, so there is
                            // no division by zero.
                            holder.progressBar.setProgress((int) (progress * 100 / currentTotal));
                        } else {
                            holder.progressBar.setProgress(100);
                        }

                    }
                }
                // The total label is the finished files plus the current file's progress. For
                // example, after a 1000-byte file is done, 300 bytes of the next file shows 1300.
                tvSize.setText(AppUtils.formatSize(transferredBytes + progress));
                // Both transfer loops send a last progress message after the file ends, and its
                // value matches the item size when the byte count agrees; only then is the file
                // added to transferredBytes.
                if (progress == transferItems.get(0).size) {
                    transferredBytes += progress;
                }
            } else if (msg.what == 2) {
                // resultCode 0 means the task failed. errorType 1 means the failure was a socket
                // timeout.
                int resultCode = msg.arg1;
                int errorType = msg.arg2;
                if (WifiMainFragment.this.transferState == TransferState.Transfer) {
                    if (filesAdapter != null) {
                        filesAdapter.notifyDataSetChanged();
                    }

                    AnalyticsLogger.getInstance(appContext).logEvent(AnalyticsLogger.wifiShareFinishedEvent);

                    if (resultCode == 0) { //error
                        showTransferErrorDialog();
                    } else {
                        showTransferComplete();
                    }
                } else {
                    // Before the transfer has started, only a timeout reaches the user, as a retry
                    // dialog; other failed attempts change nothing on screen.
                    if (errorType != 0) {
                        AnalyticsLogger.getInstance(appContext).logEvent(AnalyticsLogger.wifiShareTimeoutEvent);
                        showTimeoutDialog();
                    }
                }
            }
        }
    };

    /**
     * Items shown in the list, newest first. Both the handler and FilesAdapter index into it, and
     * only the handler thread changes it.
     */
    private List<FileItem> transferItems = new ArrayList<>();

    /**
     * Does nothing but show a toast if P2P is known to be off. Otherwise it moves to DiscoverPeers
     * and asks the system to search.
     */
    private void startPeerDiscovery() {
        if (!isP2pEnabled) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The status line is added only from InitState, so repeated calls while already
        // discovering do not stack up "discovering" rows.
        if (transferState == TransferState.InitState) {
            showStatusItem(getString(R.string.discovering));
        }

        transferState = TransferState.DiscoverPeers;
        requestPeerDiscovery();
    }

    /**
     * Only the result of the request is logged here; the peer list itself arrives later through
     * onPeersAvailable.
     */
    private void requestPeerDiscovery() {
        p2pManager.discoverPeers(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.errorWithTag(WIFI_TAG, "discoverPeers onSuccess ");
            }

            @Override
            public void onFailure(int reason) {
                Logger.errorWithTag(WIFI_TAG, "discoverPeers onFailure " + reason);
            }
        });
    }

    /**
     * Ends the P2P session first, then fills in the summary text and slides both avatars to the
     * centre while fading the transfer info. When that 300 ms animation ends, the success view and
     * its tick animation take over.
     */
    private void showTransferComplete() {
        Logger.logError("finishTransfer");
        disconnectP2p();

        btnFinish.setVisibility(View.VISIBLE);

        if (isReceiver) {
            tvTotalInfo.setText(getString(R.string.received_total_info, AppUtils.formatSize(transferredBytes), transferItems.size()));
        } else {
            tvTotalInfo.setText(getString(R.string.sent_total_info, AppUtils.formatSize(transferredBytes), transferItems.size()));
        }

        AnimatorSet animationSet=new AnimatorSet();
        // The target X centres each avatar in llTransferAnim. For example, a 720-pixel-wide
        // container and a 200-pixel view give (720 − 200) / 2 = 260.
        ObjectAnimator llMyAnimator= ObjectAnimator.ofFloat(llMy,"X",new float[]{llMy.getX(),(llTransferAnim.getWidth()-llMy.getWidth())/2});
        ObjectAnimator llPeerAnimator= ObjectAnimator.ofFloat(llPeer,"X",new float[]{llPeer.getX(),(llTransferAnim.getWidth()-llPeer.getWidth())/2});
        ObjectAnimator llInfoAlpha= ObjectAnimator.ofFloat(llTransferInfo,"Alpha",new float[]{1.0f,0.0f});

        dashLine.setVisibility(View.INVISIBLE);
        // The indicator animator repeats forever, so it is ended here before its view is hidden;
        // without this it would keep moving the hidden view.
        if (transferIndicatorAnimator != null) {
            transferIndicatorAnimator.end();
        }
        viewTransferIndicator.setVisibility(View.GONE);

        animationSet.setDuration(300);
        animationSet.playTogether(llMyAnimator,llPeerAnimator,llInfoAlpha);
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llTransferAnim.setVisibility(View.GONE);
                llSuccess.setVisibility(View.VISIBLE);
                playSuccessAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationSet.start();
    }

    /**
     * Builds a new adapter over transferItems each time it is called; it is called from
     * showTransferView.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        filesAdapter = new FilesAdapter();
        recyclerView.setAdapter(filesAdapter);
    }

    /**
     * Builds the tip text for the current role and makes the embedded "details" word clickable so
     * that it opens the hotspot help dialog.
     */
    private void setupTips() {
        String showDetails = getString(R.string.details);
        String tips = "";
        if (isReceiver) {
            tips = getString(R.string.wifi_receive_files_tips, showDetails);
        } else {
            tips = getString(R.string.wifi_send_files_tips, showDetails);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        // The span covers the first place where the details string appears inside the formatted
        // tip.
        final int detailsIndex = tips.indexOf(showDetails);
        int detailsEnd = detailsIndex + showDetails.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showHotspotTips();
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text typed at either edge from joining the link; the
        // movement method set next is what makes the span react to taps.
        ssb.setSpan(clickableSpan, detailsIndex, detailsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(ssb);
    }

    /**
     * Returns true only when the system location mode is off. If the setting cannot be read,
     * location counts as enabled.
     */
    private boolean isLocationDisabled() {
        try {
            int locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode == Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The task is put in runningTasks before it starts, so onDestroyView can cancel it even while
     * it is blocked in accept.
     */
    private void startServerTask() {
        SocketServerTask task = new SocketServerTask();
        runningTasks.add(task);
        task.executeAsync();
        transferState = TransferState.WaitingForConnect;
        showStatusItem(getString(R.string.waiting_for_connection));
    }

    /**
     * Run 15 seconds after a P2P connect request succeeds. If by then no socket task has moved the
     * state to Connected, the session is torn down and setup starts again.
     */
    private void onP2pConnectTimeout() {
        if (transferState == TransferState.Connecting || transferState == TransferState.WaitingForConnect) {
            //connect failed
            Logger.errorWithTag(WIFI_TAG, "p2pConnectTimeout disconnect ");
            disconnectP2p();
            resetConnection();
        }
    }

    /**
     * Plays the success sequence: the mask halves and the tick animate first, then the tick's end
     * shows the success text, and the end of that text animation shows the totals line.
     */
    private void playSuccessAnimation() {
        final SuccessTickView successTickView=getView().findViewById(R.id.success_tick);
        final View maskLeft=getView().findViewById(R.id.mask_left);
        final View maskRight=getView().findViewById(R.id.mask_right);
        final TextView tvSuccess=getView().findViewById(R.id.tvSuccess);

        Animation bowRotateAnimation= AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);
        AnimationSet animationSet=(AnimationSet)AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
        // The mask animation resource holds two child animations, and their order decides which
        // one goes to the left mask and which to the right.
        final Animation maskLeftAnimation=animationSet.getAnimations().get(0);
        final Animation maskRightAnimation=animationSet.getAnimations().get(1);

        maskLeft.startAnimation(maskLeftAnimation);
        maskRight.startAnimation(maskRightAnimation);
        successTickView.startTickAnim(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvSuccess.setVisibility(View.VISIBLE);
                if (isReceiver) {
                    tvSuccess.setText(R.string.receive_successfully);
                }

                Animation successTextAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_anim);
                successTextAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvTotalInfo.setVisibility(View.VISIBLE);

                        tvTotalInfo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.text_in_anim));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tvSuccess.startAnimation(successTextAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }});
        maskRight.startAnimation(bowRotateAnimation);
    }

    /**
     * Starts connection setup again from a clean status list. Both the first run from
     * onViewCreated and the timeout dialog's retry come through here.
     */
    private void resetConnection() {
        transferState = TransferState.InitState;
        llInfo.removeAllViews();
        showStatusItem(getString(R.string.preparing));
        // With this device's hotspot on, the peer is expected to join that network and connect, so
        // only the listening side is started.
        if (isWifiApEnabled(appContext)) {
            Logger.errorWithTag(WIFI_TAG, "isApOn true");
            //hotspot is on, start the server
            startServerTask();
        } else {
            //discover peers
            if (isP2pEnabled) {
                startPeerDiscovery();
            }
            // Runs even when discovery has started, so a peer that is already on the same Wi-Fi
            // network can be reached through the gateway address while P2P searching goes on.
            connectToHotspotGateway();
        }
    }

    /**
     * A failure during the transfer cannot be retried here: both OK and cancel close the activity.
     */
    private void showTransferErrorDialog() {
        Logger.errorWithTag(WIFI_TAG, "showErrorDialog disconnect ");
        disconnectP2p();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.error);
        alert.setMessage(R.string.error_transfer_message);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        alert.create().show();
    }

    /**
     * OK opens the system location settings and leaves the screen in place; cancelling closes the
     * activity.
     */
    private void showLocationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.error);
        alert.setMessage(R.string.location_permission_desc);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        alert.create().show();
    }

    /**
     * Retry runs resetConnection, which clears the status rows and starts setup again from
     * InitState.
     */
    private void showTimeoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.time_out);
        alert.setMessage(R.string.time_out_message);
        alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetConnection();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        AlertDialog dialog = alert.create();

        dialog.show();
        // Links in the message can only be tapped once the dialog has been shown and its message
        // view exists, so the movement method is set after show.
        TextView msg = dialog.findViewById(android.R.id.message);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Explains how to turn on the hotspot. On Android O and later it adds the location note, and
     * each part becomes a link that opens the matching setting or asks for permission.
     */
    private void showHotspotTips() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.app_name);
        String enableHotspot = getString(R.string.enable_wifi_hotspot);
        String locationDesc = getString(R.string.location_permission_desc);
        String tips = getString(R.string.enable_wifi_hotspot_tips, enableHotspot);
        // The location text is appended only here, so the second span below is added under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tips = tips + "\n\n" + locationDesc;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        int hotspotIndex = tips.indexOf(enableHotspot);
        int hotspotEnd = hotspotIndex + enableHotspot.length();
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Aims at the tethering settings screen by component name. If no such screen
                // exists, startActivity throws and the general settings screen opens instead.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // fall back to the main settings screen
                    try {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_SETTINGS);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                    } catch (Exception ignored) {
                    }
                }
            }
        }, hotspotIndex, hotspotEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int locationIndex = tips.indexOf(locationDesc);
            int locationEnd = locationIndex + locationDesc.length();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // If location is off, the user is sent to turn it on. Otherwise the
                    // fine-location permission is requested through the hosting WifiMainActivity.
                    if (isLocationDisabled()) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } else {
                        ((WifiMainActivity) getActivity()).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
            }, locationIndex, locationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        alert.setMessage(ssb);
        alert.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = alert.create();

        dialog.show();
        TextView msg = dialog.findViewById(android.R.id.message);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Waits for one incoming connection on the transfer port and then sends or receives over it.
     * Only the first client is accepted, and the listening socket is closed when the task ends.
     */
    private class SocketServerTask extends SocketTransferTask {
        private ServerSocket serverSocket;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                serverSocket = new ServerSocket(TRANSFER_SERVER_PORT);
                // accept gives up after 60 seconds with a SocketTimeoutException. That becomes
                // errorType 1, which shows the timeout dialog.
                serverSocket.setSoTimeout(60000);
                Socket clientSocket = serverSocket.accept();
                if (isReceiver) {
                    receiveFiles(clientSocket);
                } else {
                    sendFiles(clientSocket);
                }
            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 0;
                if (e instanceof SocketTimeoutException) {
                    errorType = 1;
                }
            } finally {
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2, resultCode, errorType));
            runningTasks.remove(this);
        }
    }

    /**
     * Connects out to a host on the transfer port. fromGateway marks the hotspot-gateway attempt,
     * which fails quietly and retries instead of showing errors.
     */
    private class SocketClientTask extends SocketTransferTask {
        private String host;
        private boolean fromGateway;
        private Socket clientSocket;

        public SocketClientTask(String host, boolean fromGateway) {
            this.host = host;
            this.fromGateway = fromGateway;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Logger.errorWithTag("SocketClientTask", "connect:" + host + ":" + TRANSFER_SERVER_PORT);
                clientSocket = new Socket();
                clientSocket.setSoTimeout(60000);
                // bind(null) takes any free local port before connecting.
                clientSocket.bind(null);

                // A gateway attempt waits 5 seconds for the connect and a P2P group owner 60
                // seconds. Once connected, the 60-second read timeout set above applies to both.
                clientSocket.connect((new InetSocketAddress(host, TRANSFER_SERVER_PORT)), fromGateway ? 5000 : 60000);

                connectedAddress = host;

                if (isReceiver) {
                    receiveFiles(clientSocket);
                } else {
                    sendFiles(clientSocket);
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (fromGateway) {
                    if (e instanceof ConnectException
                            || e instanceof SocketTimeoutException
                            || e instanceof EOFException) {
                        uiHandler.sendEmptyMessage(6);
                    }
                } else {
                    if (e instanceof SocketTimeoutException) {
                        errorType = 1;
                    }
                }
                resultCode = 0;
            } finally {
                try {
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            runningTasks.remove(this);
            if (!fromGateway) {
                uiHandler.sendMessage(uiHandler.obtainMessage(2, resultCode, errorType));
            } else {
                if (transferState == TransferState.Transfer && connectedAddress != null && gatewayAddress != null) {
                    if (connectedAddress.equals(gatewayAddress)) {
                        //sendMessage finish callback
                        uiHandler.sendMessage(uiHandler.obtainMessage(2, resultCode, errorType));
                    }
                }
            }
        }
    }

    /**
     * Shared transfer protocol for the server and client tasks. resultCode starts at 1 (success)
     * and is set to 0 on any failure; errorType 1 marks a timeout.
     */
    protected abstract class SocketTransferTask extends ThreadPoolAsyncTask<Void, Void, Void> {
        protected int resultCode = 1;
        protected int errorType = 0;

        /**
         * Blocks until the receiver's one-int acknowledgement arrives, then closes the input side.
         * A failed read marks the whole transfer as failed.
         */
        private void readAck(Socket socket) {
            try {
                BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
                DataInputStream dis = new DataInputStream(bis);
                dis.readInt();
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 0;
            }
        }

        /**
         * Receiving side of the protocol. It reads the file count, then the peer's name and
         * avatar, and only then writes its own name and avatar. Because the sender writes first
         * and reads second, neither side waits on the other. Each file then arrives as a long
         * size, a UTF name and exactly that many bytes.
         */
        protected void receiveFiles(Socket clientSocket) throws IOException {
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
            BufferedInputStream bis = new BufferedInputStream(clientSocket.getInputStream());
            DataInputStream dis = new DataInputStream(bis);

            int fileCount = dis.readInt();

            // Message 5 switches the screen to the transfer view as soon as the first header int
            // has been read.
            uiHandler.sendEmptyMessage(5);

            peerName = dis.readUTF();
            int peerAvatar = dis.readInt();
            // Values of 1000 or more have 1000 taken off, and smaller values are used as they are.
            // For example, 1003 gives 3. Both sides write their profile id plus 1000.
            if (peerAvatar < 1000) {
                peerAvatarIndex = peerAvatar;
            } else {
                peerAvatarIndex = peerAvatar - 1000;
            }

            uiHandler.sendMessage(uiHandler.obtainMessage(4));

            File[] files = new File[fileCount];

            Logger.errorWithTag(WIFI_TAG, "peerName=" + peerName);
            dos.writeUTF(AppPreferences.getInstance(appContext).getProfileName());
            dos.writeInt(AppPreferences.getInstance(appContext).getProfileId() + 1000);
            dos.flush();
            Logger.errorWithTag(WIFI_TAG, "send My PeerName");

            // Cancellation is checked only between files; a file already in progress keeps being
            // read until it ends or the socket fails.
            for (int i = 0; i < fileCount && !isCancelled(); i++) {
                long fileSize = dis.readLong();
                String fileName = dis.readUTF();

                // A name starting with the separator is a relative path, rebuilt under the FILES
                // category folder with its parent folders created. A plain name goes into the
                // category folder chosen by its file type. Either way fileInFolder rejects names
                // that resolve outside the folder, and the IOException fails the task.
                if (fileName.startsWith(File.separator)) {
                    // path
                    File f = fileInFolder(new File(FileUtil.getCategoryPath(FileUtil.FileType.FILES), ""), fileName);
                    f.getParentFile().mkdirs();
                    files[i] = f;
                } else {
                    // file name
                    files[i] = fileInFolder(new File(FileUtil.getCategoryPath(FileUtil.getFileType(fileName)), ""), fileName);
                }

                FileItem item = new FileItem();
                item.title = fileName;
                item.size = fileSize;
                item.filePath = files[i].getPath();

                // The list row is added before any bytes arrive, so the progress messages for this
                // file update the right row at index 0.
                uiHandler.sendMessage(uiHandler.obtainMessage(3, i, fileCount, item));

                FileOutputStream fos = new FileOutputStream(files[i]);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                long bytesRead = 0;
                byte[] buff = new byte[1024];
                int reads = 0;
                long lastProgressTime = 0;
                // Reads only up to the announced size, so the next file's header is never taken as
                // file content. For example, with 2500 bytes it reads up to 1024, then up to 1024,
                // then asks for exactly the remaining bytes. A short read just goes round again,
                // and end of stream before the size is reached throws EOFException.
                while (bytesRead < fileSize) {
                    if (fileSize - bytesRead >= buff.length) {
                        reads = bis.read(buff);
                        if (reads < 0) {
                            throw new EOFException();
                        }
                        bytesRead += reads;
                        if (reads > 0) {
                            bos.write(buff, 0, reads);
                        }
                    } else if (fileSize - bytesRead > 0 && fileSize - bytesRead < buff.length) {
                        reads = bis.read(buff, 0, (int) (fileSize - bytesRead));
                        if (reads < 0) {
                            throw new EOFException();
                        }
                        bytesRead += reads;
                        if (reads > 0) {
                            bos.write(buff, 0, reads);
                        }
                    }

                    // Progress is posted at most every 100 ms and never for the last chunk,
                    // because the message after the loop always reports the final count.
                    if (bytesRead < fileSize && System.currentTimeMillis() - lastProgressTime > 100) {
                        lastProgressTime = System.currentTimeMillis();
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, bytesRead));
                    }
                }
                // The final count here equals fileSize, which is what lets the handler add this
                // file to transferredBytes. A zero-byte file skips the loop and still posts 0
                // here.
                uiHandler.sendMessage(uiHandler.obtainMessage(1, bytesRead));
                bos.close();

                // refresh gallery apps
                MediaScannerConnection.scanFile(appContext, new String[]{files[i].getAbsolutePath()}, null, null);
            }

            // The acknowledgement goes out only after every file has been written out, and the
            // sender waits for it before closing its side.
            sendAck(dos);
            dos.close();
            dis.close();
        }

        /**
         * Sending side of the protocol. It writes the count and its own profile first, then reads
         * the peer's profile, then sends every URI in order, and finally waits for the receiver's
         * acknowledgement.
         */
        protected void sendFiles(Socket socket) throws IOException {
            OutputStream out = socket.getOutputStream();
            BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
            DataInputStream dis = new DataInputStream(bis);

            BufferedOutputStream bos = new BufferedOutputStream(out);
            DataOutputStream dos = new DataOutputStream(bos);
            // The count is the full URI list size, even though a null entry ends the loop early.
            dos.writeInt(sendUris.size());

            // send user info
            dos.writeUTF(AppPreferences.getInstance(appContext).getProfileName());
            dos.writeInt(AppPreferences.getInstance(appContext).getProfileId() + 1000);
            dos.flush();

            // The raw peerAvatar is kept in a local below, because a value of 1000 or more also
            // decides whether relative paths may be sent.
            peerName = dis.readUTF();
            uiHandler.sendEmptyMessage(5);
            int peerAvatar = dis.readInt();
            if (peerAvatar < 1000) {
                peerAvatarIndex = peerAvatar;
            } else {
                peerAvatarIndex = peerAvatar - 1000;
            }

            Logger.errorWithTag(WIFI_TAG, "peerName=" + peerName);
            uiHandler.sendMessage(uiHandler.obtainMessage(4));

            for (int i = 0; i < sendUris.size() && !isCancelled(); i++) {
                Uri uri = sendUris.get(i);
                if (uri != null) {
                    // The content stream is opened before the metadata is looked up and is closed
                    // on both the normal path and the error path.
                    InputStream ins = appContext.getContentResolver().openInputStream(uri);

                    long size = 0;
                    String name = "";
                    // file:// content://
                    String filePath = "";
                    // For file URIs the size is the file length. When the peer's avatar value is
                    // 1000 or more and the shared type is application/octet-stream, the name is
                    // the path relative to external storage, keeping its leading separator, so the
                    // receiver rebuilds the folder layout. Otherwise only the file name is sent.
                    if (uri.getScheme().equals("file")) {
                        File file = new File(uri.getPath());
                        size = file.length();
                        filePath = uri.getPath();
                        if (peerAvatar >= 1000 && mimeType != null && mimeType.equals("application/octet-stream")) {
                            if (file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                                name = file.getPath().replace(Environment.getExternalStorageDirectory().getPath(), "");
                            } else if (FileUtil.externalStoragePath != null && file.getPath().startsWith(FileUtil.externalStoragePath)) {
                                name = file.getPath().replace(FileUtil.externalStoragePath, "");
                            }
                        } else {
                            name = file.getName();
                        }

                    } else {
                        ContentResolver cr = getContext().getContentResolver();
                        if (uri.getScheme().equals("content")) {
                            Cursor c = cr.query(uri, null, null, null, null);

                            try {
                                if (c != null && c.moveToFirst()) {
                                    // Display name and size come from the provider's openable
                                    // columns when present; a missing column leaves the empty name
                                    // or zero size.
                                    name = c.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0 ? c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) : "";
                                    size = c.getColumnIndex(OpenableColumns.SIZE) >= 0 ? c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) : 0;
                                }

                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }

                        // With no usable name, a timestamp name is made, using the MIME type's
                        // extension when the type is known. For example, an image/png type gives
                        // something like a millis value plus ".png".
                        if (TextUtils.isEmpty(name)) {
                            String mime = cr.getType(uri);
                            name = mime != null ?
                                    System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) :
                                    System.currentTimeMillis() + "";
                            // count the stream's bytes: available() is only what can be read without blocking
                            size = 0;
                            InputStream countIns = cr.openInputStream(uri);
                            byte[] countBuffer = new byte[1024];
                            int counted;
                            while ((counted = countIns.read(countBuffer)) != -1) {
                                size += counted;
                            }
                            countIns.close();
                        }
                    }

                    // The row is announced to the handler before the header is written, so this
                    // side's list matches the receiver's order.
                    FileItem item = new FileItem();
                    item.title = name;
                    item.size = size;
                    item.filePath = filePath;
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, i, sendUris.size(), item));

                    // The size written here is what the receiver reads up to, so it has to match
                    // the bytes streamed below.
                    dos.writeLong(size);
                    dos.writeUTF(name);

                    int count;
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    long lastProgressTime = 0;
                    try {
                        // Copies the stream in chunks of up to 1024 bytes straight after the
                        // header, with no per-file end marker.
                        while ((count = ins.read(buffer)) != -1) {
                            dos.write(buffer, 0, count);
                            total += count;

                            // Posted at most every 100 ms and not once total reaches size; the
                            // message after the loop reports the final count.
                            if (total < size && System.currentTimeMillis() - lastProgressTime > 100) {
                                lastProgressTime = System.currentTimeMillis();
                                uiHandler.sendMessage(uiHandler.obtainMessage(1, total));
                            }
                        }
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, total));

                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ins.close();
                        throw e;
                    }
                } else {
                    // a missing uri ends the sending
                    break;
                }
            }

            // Flushing pushes any buffered bytes out before waiting for the acknowledgement.
            // Without it the receiver could still be waiting on the last bytes while this side
            // waits on the acknowledgement.
            dos.flush();
            readAck(socket);
            dos.close();
        }

        /**
         * Returns the file for name inside folder, or throws if its canonical path lands outside
         * folder. For example, folder /a/b with name "../c" resolves to /a/c, which does not start
         * with "/a/b/", so it throws.
         */
        private File fileInFolder(File folder, String name) throws IOException {
            File file = new File(folder, name);
            String folderPath = folder.getCanonicalPath();
            // The trailing separator makes the prefix test match whole folder names, so a sibling
            // such as /a/bc is not treated as inside /a/b.
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(folderPath)) {
                throw new IOException("Invalid file name: " + name);
            }
            return file;
        }

        /**
         * Writes the single int the sender waits for in readAck. A write failure is only logged,
         * so it does not change this side's result.
         */
        private void sendAck(DataOutputStream dos) {
            try {
                dos.writeInt(1);
                dos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows llInfo from its measured height to 6/11 of the parent's height over 300 ms. At the end
     * it swaps the status area for the file list and starts the transfer indicator. For example, a
     * 1100-pixel parent gives a target of 600 pixels.
     */
    private void showTransferView() {
        tvMyName.setText(userProfile.getProfileName());
        rippleAnimation.stopRippleAnimation();
        rippleAnimation.setVisibility(View.GONE);
        llInfo.removeAllViews();

        ValueAnimator animator=ValueAnimator.ofInt(llInfo.getMeasuredHeight(),(int)(llParent.getMeasuredHeight()*(6.0f/11)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = llInfo.getLayoutParams();
                lp.height = height;
                llInfo.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The width is read before llInfo is hidden, and the indicator's travel is based
                // on it.
                final int width = llInfo.getMeasuredWidth();
                llInfo.setVisibility(View.GONE);
                llFiles.setVisibility(View.VISIBLE);
                llTransferAnim.setVisibility(View.VISIBLE);

                TextView tvTransferInfo = llTransferInfo.findViewById(R.id.tvTransferInfo);
                if (isReceiver) {
                    tvTransferInfo.setText(R.string.receive);
                }
                tvTips.setVisibility(View.GONE);

                // The indicator moves over 4/6 of that width, right to left when receiving and
                // left to right when sending. For example, a 600-pixel width gives a range from 0
                // to 400.
                if (isReceiver) {
                    transferIndicatorAnimator = ValueAnimator.ofFloat((float) width * 4 / 6, 0);
                } else {
                    transferIndicatorAnimator = ValueAnimator.ofFloat(0, (float) width * 4 / 6);
                }
                transferIndicatorAnimator.setInterpolator(new LinearInterpolator());
                transferIndicatorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                transferIndicatorAnimator.setRepeatMode(ValueAnimator.RESTART);
                transferIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float translationX = (Float) animation.getAnimatedValue();
                        viewTransferIndicator.setX(translationX);
                    }
                });
                transferIndicatorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                transferIndicatorAnimator.setDuration(1000);
                transferIndicatorAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300);
        animator.start();

        // Called every time the transfer view is shown, including after onViewCreated rebuilds the
        // view, so the new RecyclerView gets an adapter over the kept transferItems.
        setupRecyclerView();
    }

    /**
     * Until the session is Disconnected, the back key asks for confirmation and returns true so
     * that nothing else handles it. After that, the default handling runs.
     */
    @Override
    public boolean handleBackPressed() {
        if (transferState != TransferState.Disconnected) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            alert.setNegativeButton(android.R.string.cancel, null);
            alert.setMessage(R.string.exit_transfer_message);
            alert.create().show();

            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Cancels any pending connect, stops discovery and removes the P2P group. The state becomes
     * Disconnected at once without waiting for these callbacks, so later connection-info callbacks
     * are ignored from this point on.
     */
    public void disconnectP2p() {

        p2pManager.cancelConnect(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.errorWithTag(WIFI_TAG, "cancelConnect onSuccess ");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.e(WIFI_TAG, "cancelConnect faile reason: " + reasonCode);
            }
        });

        p2pManager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.errorWithTag(WIFI_TAG, "stopPeerDiscovery onSuccess ");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.e(WIFI_TAG, "stopPeerDiscovery faile reason: " + reasonCode);
            }
        });

        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reasonCode) {
                Log.e(WIFI_TAG, "disconnect faile reason: " + reasonCode);
            }

            @Override
            public void onSuccess() {
                Logger.errorWithTag(WIFI_TAG, "removeGroup onSuccess ");
            }
        });
        transferState = TransferState.Disconnected;
    }

    /**
     * Only a session that is still setting up a connection is torn down and restarted; once
     * sockets are Connected or transferring, this does nothing.
     */
    public void setNetworkInfoDisconnected() {
        if (transferState == TransferState.Connecting || transferState == TransferState.WaitingForConnect) {
            Logger.errorWithTag(WIFI_TAG, "setNetworkInfoDisconnected disconnect ");
            disconnectP2p();
            resetConnection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Stops the dot animation so it no longer touches the old views, ends the P2P session if it is
     * still open, and cancels every running task. Each task's onCancelled closes its socket, which
     * breaks any blocked read or accept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiHandler.removeMessages(0);
        if (transferState != TransferState.Disconnected) {
            disconnectP2p();
        }

        for (AsyncTask task : runningTasks) {
            task.cancel(true);
        }
    }

    /**
     * The broadcast receiver is registered only between onResume and onPause, and a new one is
     * created on each resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(transferReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        transferReceiver = new WifiP2pReceiver(p2pManager, p2pChannel, this);
        getContext().registerReceiver(transferReceiver, receiverFilter);
    }

    /**
     * Posts true on the default EventBus, then tries to show an interstitial ad. The activity
     * closes when the ad is dismissed, or at once if showAd returns null.
     */
    @OnClick(R.id.btnFinish)
    protected void onClickFinish() {
        EventBus.getDefault().post(new Boolean(true));

        InterstitialManager.getInstance(appContext).setListener(new AdCallback() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissed() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        interstitialAd = InterstitialManager.getInstance(appContext).showAd();
        if (interstitialAd == null) {
            getActivity().finish();
        }
    }

    /**
     * Starts the socket side for a formed P2P group: the group owner listens and the other device
     * connects to the owner's address.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        Logger.errorWithTag(WIFI_TAG, "onConnectionInfoAvailable =" + info.toString());
        Logger.errorWithTag(WIFI_TAG, "onConnectionInfoAvailable wifiTransferState=" + transferState);
        // Repeated connection broadcasts are ignored once a task has been started, a transfer is
        // running or the session has ended, so only one socket task is started per session.
        if (transferState == TransferState.Connected || transferState == TransferState.Disconnected || transferState == TransferState.Transfer) {
            return;
        }

        transferState = TransferState.Connected;

        if (info.groupFormed && info.isGroupOwner) {
            SocketServerTask serverTask = new SocketServerTask();
            runningTasks.add(serverTask);
            serverTask.executeAsync();
            Logger.errorWithTag(WIFI_TAG, "onConnectionInfoAvailable SocketServerTask");
        } else if (info.groupFormed) {
            SocketClientTask clientTask = new SocketClientTask(info.groupOwnerAddress.getHostAddress(), false);
            runningTasks.add(clientTask);
            clientTask.executeAsync();
            Logger.errorWithTag(WIFI_TAG, "onConnectionInfoAvailable SocketClientTask");
        }
    }

    /**
     * Replaces the stored peer list with the new one. It only acts while discovering, and an empty
     * list leaves the state unchanged so a later callback can still act.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Logger.errorWithTag(WIFI_TAG, "onPeersAvailable");
        discoveredPeers.clear();
        discoveredPeers.addAll(peers.getDeviceList());

        if (transferState == TransferState.DiscoverPeers) {
            if (discoveredPeers.size() == 0) {
                Logger.errorWithTag(WIFI_TAG, "the peers size is 0");
                return;
            } else {
                Logger.errorWithTag(WIFI_TAG, "the peers size is " + discoveredPeers.size());
                for (int i = 0; i < discoveredPeers.size(); i++) {
                    Logger.errorWithTag(WIFI_TAG, discoveredPeers.get(i).toString());
                }
                showStatusItem(getString(R.string.waiting_for_connection));
                // The receiver connects to the first peer at once and, through connectToPeer, asks
                // for the highest group-owner intent.
                if (isReceiver) {
                    transferState = TransferState.Connecting;
                    connectToPeer(discoveredPeers.get(0));//just connect the first peer
                } else {
                    //wait 8s for the peer to connect first
                    transferState = TransferState.WaitingForConnect;
                    uiHandler.postDelayed(() -> {
                        if (transferState == TransferState.WaitingForConnect) {
                            if (discoveredPeers.size() > 0) {
                                connectToPeer(discoveredPeers.get(0));//just connect the first peer
                            }
                        }
                    }, 8000);
                }
            }
        }
    }

    public void onReset() {

    }

    // append a new status line and animate its trailing dots
    private void showStatusItem(String info) {
        //remove previous infoDotCallback
        uiHandler.removeMessages(0);

        if (statusView != null) {
            // mark the previous status as done
            statusView.findViewById(R.id.imgStatus).setVisibility(View.VISIBLE);
            TextView infoText = statusView.findViewById(R.id.text);
            // Putting back the tagged text removes any dots the animation had added to the
            // previous row.
            infoText.setText((String) statusView.getTag());
        }

        statusView = LayoutInflater.from(getContext()).inflate(R.layout.wifi_transfer_info_item, llInfo, false);
        TextView textView = statusView.findViewById(R.id.text);
        textView.setText(info);
        // The tag keeps the plain text that the dot animation in uiHandler returns to after three
        // dots.
        statusView.setTag(info);
        llInfo.addView(statusView);

        uiHandler.sendEmptyMessageDelayed(0, 400);
    }

    /**
     * Requests a push-button P2P connection to the given device. Success here only means the
     * request was accepted, so a 15-second check later decides whether it really worked.
     */
    public void connectToPeer(WifiP2pDevice peer) {

        WifiP2pConfig peerConfig = new WifiP2pConfig();
        peerConfig.deviceAddress = peer.deviceAddress;
        peerConfig.wps.setup = WpsInfo.PBC;
        if (isReceiver) {
            // The receiver asks hardest to become group owner, which makes it the listening side
            // in onConnectionInfoAvailable.
            peerConfig.groupOwnerIntent = WifiP2pConfig.GROUP_OWNER_INTENT_MAX;
        }

        p2pManager.connect(p2pChannel, peerConfig, new WifiP2pManager.ActionListener() {

            @Override
            public void onSuccess() {
                Logger.errorWithTag(WIFI_TAG, "connect onSuccess ");
                uiHandler.postDelayed(() -> {
                    onP2pConnectTimeout();
                }, 15000);
            }

            @Override
            public void onFailure(int reason) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Connect failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports a VPN when any interface that is up and has addresses is named tun0 or ppp0. Any
     * error while listing interfaces counts as no VPN.
     */
    public static boolean isVpnUsed(Context context, boolean showToast) {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    Log.d("wifidirect", "isVpnUsed() NetworkInterface Name: " + intf.getName());
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        if (showToast) {
                            Toast.makeText(context, R.string.turn_off_vpn, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the active network is of Wi-Fi type; no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Skipped unless the device is on Wi-Fi and no VPN interface is found (the VPN check shows a
     * toast). The DHCP server address of the current network is taken as the host that should be
     * listening.
     */
    private void connectToHotspotGateway() {
        if (!isWifiConnected(appContext) || isVpnUsed(appContext, true)) {
            return;
        }
        // wifi&hotspot connect
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getDhcpInfo() != null) {
            // The address is stored before connecting, so the gateway client task can compare it
            // with connectedAddress when it finishes.
            gatewayAddress = intToInetAddress(wifiManager.getDhcpInfo().serverAddress).getHostAddress();

            connectToGateway(gatewayAddress);
        }
    }

    /**
     * Starts a gateway client task and records it so it can be cancelled. Its failures lead to
     * message 6 retries, not dialogs.
     */
    private void connectToGateway(String gateway) {
        SocketClientTask task = new SocketClientTask(gateway, true);
        runningTasks.add(task);
        task.executeAsync();
    }

    /**
     * Sets up what must outlive the view: the P2P manager and channel, the broadcast filter, the
     * role and the URIs to send. It finishes the activity at once if the device has no P2P
     * service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getContext().getApplicationContext();
        // A retained instance keeps transferState, the running tasks and transferItems across
        // configuration changes; onViewCreated then rebuilds the screen from that state.
        setRetainInstance(true);
        userProfile = AppPreferences.getInstance(appContext);
        // This bitmap is the placeholder for image thumbnails in FilesAdapter.
        defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_image)).getBitmap();

        p2pManager = (WifiP2pManager) getActivity().getSystemService(Context.WIFI_P2P_SERVICE);
        if (p2pManager == null) {//no wifi p2p
            Toast.makeText(appContext, R.string.error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        // Callbacks for this channel are delivered on the main looper.
        p2pChannel = p2pManager.initialize(appContext, Looper.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
            }
        });

        receiverFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiverFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        receiverFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        receiverFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        receiverFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        isReceiver = getArguments().getBoolean("isReceiveFile");
        sendUris = ((WifiMainActivity) getActivity()).getPendingUris();

        mimeType = getArguments().getString("type");

        // Only when the location condition holds: with neither Wi-Fi nor a hotspot on, the hotspot
        // help opens; otherwise, on Android O and later, a turned-off location service opens the
        // location dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!isWifiConnected(appContext) && !isWifiApEnabled(appContext)) {
                showHotspotTips();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (isLocationDisabled()) {
                        showLocationDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Turning Wi-Fi on triggers a gateway attempt only while the connection is still being set up.
     */
    public void setWifiEnabled(boolean isEnabled) {
        Log.e(WIFI_TAG, "setIsWifiEnabled " + isEnabled);
        if (isEnabled) {
            if (transferState == TransferState.InitState
                    || transferState == TransferState.DiscoverPeers) {
                connectToHotspotGateway();
            }
        }
    }

    /**
     * Turning the hotspot on starts listening only while the connection is still being set up;
     * later states are left alone.
     */
    public void setWifiHotspotEnabled(boolean isEnabled) {
        Log.e(WIFI_TAG, "setIsWifiHotspotEnabled " + isEnabled);
        if (isEnabled) {
            if (transferState == TransferState.InitState
                    || transferState == TransferState.DiscoverPeers) {
                startServerTask();
            }
        }
    }

    /**
     * Records the P2P state for startPeerDiscovery, and starts discovering when P2P turns on
     * during setup.
     */
    public void setWifiP2pEnabled(boolean isEnabled) {
        Log.e(WIFI_TAG, "setIsWifiP2pEnabled " + isEnabled);
        isP2pEnabled = isEnabled;
        if (isP2pEnabled) {
            if (transferState == TransferState.InitState || transferState == TransferState.DiscoverPeers) {
                Log.e(WIFI_TAG, "discoverPeers");
                startPeerDiscovery();
            }
        }
    }

    /**
     * Calls the isWifiApEnabled method of WifiManager by reflection. Any failure to find or call
     * it is taken as the hotspot being off.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Turns an int address with its lowest byte first into an InetAddress. For example, 0x0101A8C0
     * gives the bytes C0, A8, 01, 01, which is 192.168.1.1.
     */
    public InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress fails only for an array of the wrong length, and this array always has
            // four bytes.
            throw new AssertionError();
        }
    }

    @Override
    public Drawable loadDrawable(String fileName) {
        return DeviceFragment.getFileThumbnail(appContext, fileName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi, container, false);
    }

    /**
     * Binds the views and shows this user's profile. A fresh fragment starts connection setup,
     * while a retained one that is mid-transfer rebuilds the transfer view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        tvProfile.setText(userProfile.getProfileName());
        centerImage.setImageResource(EditProfileActivity.getProfileImageRes(userProfile.getProfileId()));
        imgMy.setImageResource(EditProfileActivity.getProfileImageRes(userProfile.getProfileId()));

        setupTips();

        rippleAnimation.startRippleAnimation();

        if (transferState == TransferState.InitState) {
            resetConnection();
        } else if (transferState == TransferState.Transfer) {
            showTransferView();
        }
    }

    public void updateThisDevice(WifiP2pDevice wifiP2pDevice) {
        Logger.errorWithTag("updateThisDevice", wifiP2pDevice.toString());
    }

    /**
     * Shows transferItems newest first, with icon, name and progress. The handler updates position
     * 0 directly between full refreshes.
     */
    class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
        public FilesAdapter() {
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            FileItem item = transferItems.get(position);
            holder.tvName.setText(item.title);

            File f = new File(item.filePath);
            holder.image.setImageResource(DeviceFragment.getFileIconRes(f));
            // The receiver loads thumbnails only for fully received files, because a partly
            // written file is not complete yet; the sender's files are always complete.
            if (!isReceiver || item.transferred >= item.size) {
                if (f.getName().toLowerCase().endsWith(".apk")) {
                    loadThumbnail(f.getPath(), holder.image, null);
                } else if (DeviceFragment.isImageFile(f.getName())) {
                    loadThumbnail(f.getPath(), holder.image, defaultIcon);
                }
            }

            String totalSize = AppUtils.formatSize(item.size);
            // A finished item, including a zero-size one, is shown full, which keeps the division
            // in the other branch from ever getting a zero size. For example, 750 of 1000 bytes
            // gives 75.
            if (item.transferred >= item.size) {
                holder.progressBar.setProgress(100);
                holder.tvSize.setText(totalSize + " / " + totalSize);
            } else {
                holder.progressBar.setProgress((int) (item.transferred * 100 / item.size));
                holder.tvSize.setText(AppUtils.formatSize(item.transferred) + " / " + totalSize);
            }
        }

        @Override
        public int getItemCount() {
            return transferItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.wifi_transfer_file_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Looks in bitmapCache first, then for a live bitmap kept in recycledBitmaps, and only
         * then starts a load. A load with a placeholder is used for images and a parallel load for
         * APK icons.
         */
        private void loadThumbnail(String path, ImageView image, Bitmap placeholder) {
            if (bitmapCache.get(path) != null) {
                image.setImageBitmap(bitmapCache.get(path));
            } else {
                // reuse a bitmap that is still alive
                if (recycledBitmaps.containsKey(path) && recycledBitmaps.get(path).get() != null && !recycledBitmaps.get(path).get().isRecycled()) {
                    image.setImageBitmap(recycledBitmaps.get(path).get());
                } else {
                    if (placeholder != null) {
                        loadImageWithPlaceholder(path, image, placeholder);
                    } else {
                        loadImageParallel(path, image);
                    }
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.image)
            public ImageView image;
            @BindView(R.id.tvName)
            public TextView tvName;
            @BindView(R.id.tvSize)
            public TextView tvSize;
            @BindView(R.id.progressBar)
            public ProgressBar progressBar;
            @BindView(R.id.llContainer)
            public LinearLayout llContainer;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // Tapping opens the file only on the receiving side, only for a valid adapter
                // position, and only once the item is fully received.
                llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isReceiver) {
                            int position = getAdapterPosition();
                            if (position >= 0 && position < transferItems.size()) {
                                FileItem item = transferItems.get(position);
                                if (item != null) {
                                    if (item.transferred >= item.size) {
                                        FileUtil.openFile(appContext, item.filePath);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The order of the values follows the normal course of a session from setup to disconnect.
     */
    private enum TransferState {
        InitState, DiscoverPeers, Connecting, WaitingForConnect, Connected, Transfer, Disconnected
    }
}
