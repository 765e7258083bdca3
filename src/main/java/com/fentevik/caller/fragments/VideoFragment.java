/*
 * Runs the caller side of a video call inside a fragment, using a websocket to a signaling server
 * and a WebRTC peer connection. onStart calls startCall, which opens the socket and sends connect,
 * ICE-server request, location, profile and picture messages, then arms a 15 s media timeout. The
 * server's ICEServers reply builds the peer connection and sends an offer; answers and ICE
 * candidates then flow through WSListener.onMessage, while callerStatus, text and ping messages
 * drive ringing, chat and liveness. Shared atomic flags (callStarted, callEnded, callEndReported,
 * peerConnectionCompleted) and the continueCall lock coordinate the socket, timer and UI threads.
 * setCallParameters must run before the fragment starts, and the host activity must implement
 * VideoFragmentListener.
 */
package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdavex.ClientType;
import com.galdavex.ICEServer;
import com.galdavex.MessageType;
import com.galdavex.SettableBoolean;
import com.galdavex.messages.AnswerSDPMessage;
import com.galdavex.messages.CallerStatusMessage;
import com.galdavex.messages.ConnectMessage;
import com.galdavex.messages.EndCallMessage;
import com.galdavex.messages.ICEServersListMessage;
import com.galdavex.messages.IceCandidateMessage;
import com.galdavex.messages.ImageBase64Message;
import com.galdavex.messages.LocationMessage;
import com.galdavex.messages.OfferSDPMessage;
import com.galdavex.messages.PingMessage;
import com.galdavex.messages.PongMessage;
import com.galdavex.messages.ProfileMessage;
import com.galdavex.messages.RequestICEServersListMessage;
import com.galdavex.messages.TextMessage;
import com.galdavex.messages.VideoStatisticsMessage;
import com.fentevik.caller.R;
import com.fentevik.caller.adapters.ChatAdapter;
import com.fentevik.caller.common.ChatMessage;
import com.fentevik.caller.common.ProfileInterface;
import com.fentevik.caller.services.AppRTCAudioManager;
import com.fentevik.caller.services.ControllerWebSocket;
import com.fentevik.caller.services.SignalingParameters;
import com.fentevik.common.ui.RoundImageButton;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocketListener;

import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PercentFrameLayout;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

/**
 * Receives peer-connection events from PeerConnectionClient through PeerConnectionEvents. It also
 * acts as the click handler for the camera, audio and hang-up buttons.
 */
public class VideoFragment extends Fragment implements PeerConnectionClient.PeerConnectionEvents, View.OnClickListener {
    public static final String TAG = "FenteVik.VideoFrg";
    private static final String SAFER_MOBILITY_PACKAGE_NAME = "com.fentevik.caller.main";
    /**
     * Set true by startCall and false by cleanup. The object is also the lock that startCall,
     * cleanup and onFailure synchronize on. onFailure reads it to choose between a generic failure
     * message and no message.
     */
    private final SettableBoolean continueCall = new SettableBoolean(false);
    /**
     * Nothing in this class clears it, so the first onIceConnected enables statistics events at
     * most once per fragment instance.
     */
    private final SettableBoolean videoStatisticsRequested = new SettableBoolean(false);
    /**
     * True from onResume until onStop. It gates UI refreshes and whether onCallEnded may report to
     * the listener at once or must wait for updateGUI.
     */
    private final AtomicBoolean isFragmentResumed = new AtomicBoolean(false);
    // Peer connection statistics callback period in ms.
    private final int STATISTICS_INTERVAL_MS = 2000;
    /**
     * Set by the ping watchdog when too many pings are missed, so that onClosed treats even a 1000
     * close code as a failure; startCall resets it.
     */
    private final SettableBoolean applicationErrorDetected = new SettableBoolean(false);
    private boolean startWithBackCamera = false;
    /**
     * Holds either BACK_CAMERA or FRONT_CAMERA; compared by equals in switchCamera and
     * updateCameraButton.
     */
    private String currentCamera;
    private boolean speakerphoneOn = false;
    // local view
    private SurfaceViewRenderer mLocalRender;
    /// Switch Buttons
    private RoundImageButton switchCameraButton;
    private RoundImageButton switchAudioButton;
    // remote views
    private SurfaceViewRenderer mRemoteRender;
    /// Rendering
    private EglBase rootEglBase;
    // PeerInfo
    private ProfileInterface profile;
    private String serverAddress;
    private String applicationFolder;
    /**
     * Passed unchanged in the ConnectMessage sent by startCall.
     */
    private String nonce;
    /**
     * Sent once by startCall when not null; later positions go through sendLocation.
     */
    private Location initialLocation;
    String emergencyPhoneNumber;
    private RelativeLayout videoFragmentLayout;
    private Activity mActivity;
    private RecyclerView chatHistory;
    private List<ChatMessage> textMessages;
    /**
     * Concurrent because the websocket thread adds raw messages while onResume drains them on the
     * main thread.
     */
    private Queue<String> messagesWaiting;
    private ChatAdapter textMessageAdapter;
    private TextView txtOnHold;
    private TextView tvRinging;
    /**
     * Null means no end reason has been recorded yet. onCallEnded stores a failure flag and
     * message only while this is null, so a call with a null message does not lock in the outcome.
     * Example: onCallEnded(true, null) followed by onCallEnded(false, "x") ends up reporting false
     * and "x".
     */
    private String endMessage = null;
    final int MILLISECONDS_PER_SECOND = 1000;
    private PeerConnectionClient peerConnection;
    private boolean callFailure;
    private AppRTCAudioManager audioManager = null;
    private ClientType clientType;
    /**
     * When true, the connecting dialog offers a stop-call button.
     */
    private boolean allowedToCancel;
    /**
     * Chooses the ringing UI: true shows a dialog with a countdown and Call/Cancel buttons, false
     * shows the blinking ringing label.
     */
    private boolean allowCancelWhileWaitingForOperator;
    /**
     * When true, onIceConnected moves the local preview to the position set by
     * setLocalVideoPosition.
     */
    private boolean expectRemoteVideo;
    /**
     * Passed to PercentFrameLayout.setPosition, so the values are percentages of the layout rather
     * than pixels.
     */
    private int localX, localY, localWidthPercent, localHeightPercent;
    private PercentFrameLayout localRenderLayout;
    private WSListener listener = new WSListener();
    /**
     * The last callerStatus received from the server; null before the first one arrives and reset
     * to null by startCall.
     */
    private CallerStatusMessage status;
    /**
     * Single-thread executor for the 15 s media timeout; onIceConnected and cleanup shut it down.
     */
    private ScheduledThreadPoolExecutor peerConnectionTimer;
    private ScheduledThreadPoolExecutor pingTimer;
    /**
     * Ensures that only the first ping message configures the watchdog; cleanup resets it so the
     * next call can configure it again.
     */
    private AtomicBoolean pingTimerStarted;
    VideoFragmentListener videoFragmentListener;
    private MediaPlayer startCallRinger;
    private final AtomicBoolean callStarted = new AtomicBoolean(false);
    private final AtomicBoolean peerConnectionCompleted = new AtomicBoolean(false);
    private final AtomicBoolean callEnded = new AtomicBoolean(false);
    private ProgressDialog connectingDialog;
    AlertDialog waitingForAnswerDialog;
    private final AtomicBoolean callEndReported = new AtomicBoolean(false);
    /**
     * Incremented by each watchdog tick and reset to zero by every incoming ping.
     */
    private AtomicInteger missedPings = new AtomicInteger(0);
    /**
     * Non-null after startCall has created the socket, which is what isCallActive tests. cleanup
     * closes the socket but does not clear this field.
     */
    private ControllerWebSocket websocketWrapper;

    public boolean isAllowedToCancel() {
        return allowedToCancel;
    }

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    public VideoFragment() {
    }

    // This method is the example by which the fragment is correctly set up by its calling class
    public void setCallParameters(String serverAddress, String applicationFolder, String nonce, ClientType clientType, ProfileInterface profile, Location initialLocation, String emergencyPhoneNumber, boolean startWithBackCamera, boolean startWithSpeakerphone, boolean allowedToCancel, boolean allowCancelWhileWaitingForOperator) {
        this.serverAddress = serverAddress;
        this.applicationFolder = applicationFolder;
        this.nonce = nonce;
        this.clientType = clientType;
        this.profile = profile;
        this.initialLocation = initialLocation;
        this.emergencyPhoneNumber = emergencyPhoneNumber;
        this.startWithBackCamera = startWithBackCamera;
        this.speakerphoneOn = startWithSpeakerphone;
        this.expectRemoteVideo = false;
        this.allowedToCancel = allowedToCancel;
        this.allowCancelWhileWaitingForOperator = allowCancelWhileWaitingForOperator;
        this.currentCamera = startWithBackCamera ? BACK_CAMERA : FRONT_CAMERA;
    }

    /**
     * Defaults to allowing the connecting dialog to be cancelled and to showing the ringing label
     * instead of the waiting dialog.
     */
    public void setCallParameters(String serverAddress, String applicationFolder, String nonce, ClientType clientType, ProfileInterface profile, Location initialLocation, String emergencyPhoneNumber, boolean startWithBackCamera, boolean startWithSpeakerphone) {
        setCallParameters(serverAddress, applicationFolder, nonce, clientType, profile, initialLocation, emergencyPhoneNumber, startWithBackCamera, startWithSpeakerphone, true, false);
    }

    /**
     * The values are only applied in onIceConnected, and only when expectRemoteVideo is true.
     */
    public void setLocalVideoPosition(boolean expectRemoteVideo, int localX, int localY, int localWidthPercent, int localHeightPercent) {
        this.expectRemoteVideo = expectRemoteVideo;
        this.localX = localX;
        this.localY = localY;
        this.localWidthPercent = localWidthPercent;
        this.localHeightPercent = localHeightPercent;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoFragmentLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_video_interface, container, false);
        txtOnHold = videoFragmentLayout.findViewById(R.id.txtOnHold);
        tvRinging = videoFragmentLayout.findViewById(R.id.tvRinging);
        Point size = new Point();
        // The real display size includes the system bars; only its height is used, to size the
        // chat history.
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);

        mActivity = getActivity();
        videoFragmentListener = (VideoFragmentListener) mActivity;

        // Released in onDestroyView after both renderers, since they were initialized with its
        // context.
        rootEglBase = EglBase.create();
        mRemoteRender = videoFragmentLayout.findViewById(R.id.remote_video_view);
        localRenderLayout = videoFragmentLayout.findViewById(R.id.local_video_layout);
        // Tapping the local preview collapses the chat history.
        localRenderLayout.setOnClickListener(view -> hideChatHistory());
        mLocalRender = videoFragmentLayout.findViewById(R.id.local_video_view);
        mLocalRender.init(rootEglBase.getEglBaseContext(), null);
        mRemoteRender.init(rootEglBase.getEglBaseContext(), null);

        // Draws the local preview surface above the remote video surface, which shares the same
        // area.
        mLocalRender.setZOrderMediaOverlay(true);
        // Mirroring matches the front camera; updateCameraButton turns it off for the back camera.
        mLocalRender.setMirror(true);
        mLocalRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mRemoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // Created here because cleanup, which startCall calls from onStart, dereferences it, and
        // onCreateView runs before onStart.
        pingTimerStarted = new AtomicBoolean(false);

        messagesWaiting = new ConcurrentLinkedQueue<String>();
        textMessages = new ArrayList<>();
        // Tapping a chat item collapses the history.
        textMessageAdapter = new ChatAdapter(textMessages, message -> {
            hideChatHistory();
            return null;
        });

        // The chat list is a quarter of the real screen height; for example, a 1920 px tall
        // display gives a 480 px list.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.y / 4);

        chatHistory = videoFragmentLayout.findViewById(R.id.textMessageHistory);
        chatHistory.setLayoutParams(layoutParams);
        chatHistory.setAdapter(textMessageAdapter);
        chatHistory.setLayoutManager(new LinearLayoutManager(mActivity));

        EditText messageEntry = videoFragmentLayout.findViewById(R.id.textMessageEntry);
        // Sends the text and clears the field on the IME send action. Returning false leaves the
        // editor's default action handling in place.
        messageEntry.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTextMessage(v.getText().toString());
                v.setText("");
            }
            return false;
        });
        // Tapping the entry field expands the chat history.
        messageEntry.setOnClickListener(view -> showChatHistory());

        if (getActivity().getActionBar() != null) {
            if (getActivity().getActionBar().isShowing()) {
                getActivity().getActionBar().hide();
            }
        }
        switchAudioButton = videoFragmentLayout.findViewById(R.id.switchAudioButton);
        switchAudioButton.setOnClickListener(this);
        switchCameraButton = videoFragmentLayout.findViewById(R.id.switchCameraButton);
        switchCameraButton.setOnClickListener(this);
        View hangupButton = videoFragmentLayout.findViewById(R.id.hangupButton);
        hangupButton.setOnClickListener(this);

        switchPackage(videoFragmentLayout);
        showRecordingIcon();

        return videoFragmentLayout;
    }

    /**
     * Tints the button bar with the second_button color only when the app's package name matches
     * SAFER_MOBILITY_PACKAGE_NAME, ignoring case. API 23 and later use the theme-aware getColor;
     * older releases use the single-argument overload.
     */
    private void switchPackage(View view) {
        String pkg = getActivity().getApplicationContext().getPackageName();

        LinearLayout buttonBar = view.findViewById(R.id.buttonBar);

        if(pkg.equalsIgnoreCase(SAFER_MOBILITY_PACKAGE_NAME)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                buttonBar.setBackgroundColor(getResources().getColor(R.color.second_button, null));
            } else {
                buttonBar.setBackgroundColor(getResources().getColor(R.color.second_button));
            }

        }



    }

    /**
     * Starts the blink animation on the recording indicator as soon as the view is built.
     */
    private void showRecordingIcon() {
        ImageView imgRecording = videoFragmentLayout.findViewById(R.id.imgRecording);

        Animation anim  = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.blink);
        imgRecording.startAnimation(anim);
    }

    /**
     * Each log variant writes to logcat and also forwards the event to the listener. Variants that
     * take a tag log under "FenteVik.VideoFrg.<tag>" but pass the bare tag to the listener.
     * Variants that take data append data.toString(), so data must not be null.
     */
    private void log(int level, String message) {
        Log.println(level, TAG, message);
        videoFragmentListener.onICELogEvent(level, TAG, message, null);
    }

    private void log(int level, String message, Map<String, String> data) {
        Log.println(level, TAG, message + "; data: " + data.toString());
        videoFragmentListener.onICELogEvent(level, TAG, message, data);
    }

    private void log(int level, String tag, String message) {
        Log.println(level, TAG + "." + tag, message);
        videoFragmentListener.onICELogEvent(level, tag, message, null);
    }

    private void log(int level, String tag, String message, Map<String, String> data) {
        Log.println(level, TAG + "." + tag, message + "; data: " + data.toString());
        videoFragmentListener.onICELogEvent(level, tag, message, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        log(DEBUG, "call", "onStart " + callStarted.get());

        if (callEnded.get() && !callEndReported.get()) {
            log(DEBUG, "onStart Prior call has ended and interface needs resetting");
        } else if (!callStarted.get()) {
            startCall();
            log(DEBUG, "onStart confirm callStarted " + callStarted.get());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log(DEBUG, "onResume");
        // Set before the replay and updateGUI so that both pass their resumed checks.
        isFragmentResumed.set(true);

        if (peerConnection != null) {
            peerConnection.startVideoSource();
        }
        // Replays, once, the messages that arrived while the fragment was not visible.
        for (int waiting = messagesWaiting.size(); waiting > 0; waiting--) {
            // The count is read before the loop, so a message that is queued again during the
            // replay is not replayed in this pass. The null socket argument is not read by the
            // listener.
            listener.onMessage(null, messagesWaiting.poll());
        }
        updateGUI();
    }

    @Override
    public void onPause() {
        if (peerConnection != null) {
            peerConnection.stopVideoSource();
        }
        super.onPause();
        log(DEBUG, "onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        // From here on, onCallEnded records the end but defers reporting it until the next resume.
        isFragmentResumed.set(false);
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            cleanup();
        } catch (Exception e) {
            // do nothing
        }
        mLocalRender.release();
        mRemoteRender.release();
        rootEglBase.release();
        super.onDestroyView();
    }

    /**
     * Called from the websocket thread as well as the UI, so every list and view change is posted
     * to the UI thread. It appends the message, expands the history and scrolls to the last index;
     * for example, after the third message it scrolls to position 2.
     */
    public void postNewMessage(ChatMessage chatMessage) {
        mActivity.runOnUiThread(() -> {
            log(INFO, "update text message history");
            textMessages.add(chatMessage);

            showChatHistory();


            chatHistory.smoothScrollToPosition(textMessages.size() - 1);
            textMessageAdapter.notifyDataSetChanged();

        });
    }

    public void postNewMessage(String message) {
        // Wraps plain text as a MESSAGE_OTHER entry with empty extra fields.
        ChatMessage chatMessage = new ChatMessage(ChatMessage.MESSAGE_OTHER, message, "", "");
        this.postNewMessage(chatMessage);
    }

    private void showChatHistory() {
        // Haptic feedback fires only when the list changes from hidden to visible, and it ignores
        // the user's global haptic setting.
        if (chatHistory.getVisibility() != View.VISIBLE) {
            chatHistory.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        chatHistory.setVisibility(View.VISIBLE);
    }

    private void hideChatHistory() {
        chatHistory.setVisibility(View.GONE);
    }

    /**
     * Posted to the UI thread. bringToFront keeps the on-hold label above the video surfaces.
     */
    public void setOnHold(boolean value) {
        mActivity.runOnUiThread(() -> {
            if (txtOnHold != null) {
                if (value) {
                    txtOnHold.setVisibility(View.VISIBLE);
                    txtOnHold.bringToFront();
                }
                else {
                    txtOnHold.setVisibility(View.GONE);
                }
            }
        });
    }


    ///////////////  BEGIN WEBSOCKET INTERACTIONS //////////////////

    public boolean isCallActive() {
        // True once startCall has created the socket; endCall uses it to decide whether to notify
        // the server.
        return websocketWrapper != null;
    }

    public void createWebsocket(String address) {
        // The shared WSListener receives every event from this socket.
        websocketWrapper = new ControllerWebSocket(address, listener, 9000);
    }

    /**
     * Starts a looping ringer only if none is playing, so repeated status updates do not stack
     * players. The UI part runs on the UI thread and either shows the waiting dialog, once at a
     * time, or starts the blinking ringing label.
     */
    public void startRing() {
        if (startCallRinger == null) {
            startCallRinger = MediaPlayer.create(mActivity, R.raw.ring_32kbs_1channel);
            startCallRinger.setLooping(true);
            startCallRinger.start();
        }

        mActivity.runOnUiThread(() -> {
            if (allowCancelWhileWaitingForOperator) {
                if (waitingForAnswerDialog != null && waitingForAnswerDialog.isShowing())
                    return;
                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setCancelable(false);

                builder.setTitle(getString(R.string.waiting_for_operator));

                // Dials the emergency number and then ends this call as a normal end with an empty
                // message.
                builder.setPositiveButton(getString(R.string.call), (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    videoFragmentListener.makeTelephoneCall(emergencyPhoneNumber);
                    onCallEnded(false, "");
                });

                // Ends the call as a normal end with an empty message, without dialing.
                builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> {
                    dialog.dismiss();
                    onCallEnded(false, "");
                });

                final View view = layoutInflater.inflate(R.layout.end_chat_dialog, null);

                builder.setView(view);
                TextView timer = view.findViewById(R.id.timer);
                waitingForAnswerDialog = builder.create();

                // Counts down 60 s in 1 s ticks and shows whole seconds modulo 60; for example,
                // 45300 ms left shows "45 ".
                final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int seconds = (int) (millisUntilFinished / MILLISECONDS_PER_SECOND) % 60 ;

                        timer.setText(MessageFormat.format("{0} ", seconds));
                    }

                    @Override
                    public void onFinish() {
                        // Running out of time only closes the dialog; it does not end the call.
                        waitingForAnswerDialog.dismiss();
                    }
                };
                countDownTimer.start();
                // Any dismissal, whether by a button, by stopRing or by the timer, cancels the
                // countdown so it stops touching the dialog's view.
                waitingForAnswerDialog.setOnDismissListener(dialog -> countDownTimer.cancel());

                waitingForAnswerDialog.show();
            } else {
                Animation anim  = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.blink);
                tvRinging.startAnimation(anim);
                tvRinging.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Releases the ringer and clears the field so the next startRing creates a fresh player, then
     * reverses the UI part of startRing on the UI thread.
     */
    public void stopRing() {
        if (startCallRinger != null) {
            startCallRinger.stop();
            startCallRinger.reset();
            startCallRinger.release();
            startCallRinger = null;
        }

        mActivity.runOnUiThread(() -> {
            if (allowCancelWhileWaitingForOperator) {
                if (waitingForAnswerDialog != null) {
                    waitingForAnswerDialog.dismiss();
                }
            } else {
                tvRinging.clearAnimation();
                tvRinging.setVisibility(View.GONE);
            }
        });
    }

    /**
     * May be reached from the UI, socket and timer threads, so the flag and message updates are
     * serialized on callEnded. The end is reported to the listener at most once, and only while
     * resumed; otherwise updateGUI reports it on the next resume. cleanup runs on every call, even
     * repeated ones.
     */
    final void onCallEnded(boolean callFailure, String endMessage) {
        log(INFO, "onCallEnded: " + callFailure + " " + endMessage);

        synchronized (callEnded) {
            callEnded.set(true);
            if (this.endMessage == null) {
                this.callFailure = callFailure;
                this.endMessage = endMessage;
            }
            if (!callEndReported.get() && isFragmentResumed.get()) {
                callEndReported.set(true);
                videoFragmentListener.onCallEnded(this.callFailure, this.endMessage);
            }
        }
        cleanup();
    }

    /**
     * Ends the call as a failure on the UI thread, under the continueCall lock. A non-empty error
     * while the call is still active produces the generic connection-failure message. Otherwise
     * the message is null, which leaves room for a later onCallEnded to supply one. For example, a
     * timeout firing after cleanup has cleared continueCall ends with no message.
     */
    private void onFailure(String error) {
        log(ERROR, "onConnectionFailure: " + error + " " + continueCall.getBoolean());
        mActivity.runOnUiThread(() -> {
            synchronized (continueCall) {
                log(ERROR, "onConnectionFailure: in synchronized continueCall block");
                if (error != null && error.length() > 0 && continueCall.getBoolean()) {
                    onCallEnded(true, mActivity.getString(R.string.connectionFailure));
                } else {
                    onCallEnded(true, null);
                }
            }
        });
    }

    /**
     * Addresses the text to the current answerer, or to "" before any status has arrived. It then
     * sends the text and echoes it locally as a MESSAGE_LOCAL entry. Requires the socket that
     * startCall creates.
     */
    public void sendTextMessage(String message) {
        String answerer = "";
        if (status != null) {
            answerer = status.getAnswerer();
        }
        TextMessage textMessage = new TextMessage(profile.getPhoneNumber(), answerer, message);
        ChatMessage chatMessage = new ChatMessage(ChatMessage.MESSAGE_LOCAL, textMessage);

        websocketWrapper.sendMessage(textMessage.toMessage());
        this.postNewMessage(chatMessage);

    }

    /**
     * An empty or null answerer means the call is still ringing. An answerer with a non-empty
     * disconnectedBy ends the call, with the self-end message if that field equals this caller's
     * number and the console-end message otherwise. Otherwise a non-empty transfer marks the call
     * as on hold. A call not on hold clears the ringing label and reports onCallAnswered, and in
     * both cases the ringer stops. getTransfer must not be null.
     */
    public void setStatus(CallerStatusMessage status) {
        this.status = status;
        String answerer = status.getAnswerer();
        boolean onHold = status.getTransfer().length() > 0;

        if (answerer == null || answerer.equals("")) {
            startRing();
        } else {
            if (status.getDisconnectedBy() != null && !status.getDisconnectedBy().equals("")) {
                String message;

                if (profile.getPhoneNumber().equals(status.getDisconnectedBy())) {
                    message = getString(R.string.self_end_call);
                } else {
                    message = getString(R.string.console_end_call);
                }

                onCallEnded(false, message);
            } else {
                this.setOnHold(onHold);
                if (onHold == false) {
                    mActivity.runOnUiThread(() -> {
                        tvRinging.clearAnimation();
                        tvRinging.setVisibility(View.GONE);
                    });
                    videoFragmentListener.onCallAnswered();
                }
                stopRing();
            }
        }
    }

    public void sendMessage(MessageType message) {
        websocketWrapper.sendMessage(message.toMessage());
    }


///////  UPDATING GPS STATUS SECTION

    public void sendLocation(Location location, boolean forceQueue) {
        log(INFO, "sendLocation forceQueue " + forceQueue);
        if (websocketWrapper != null) {
            log(INFO, "sendLocation");
            LocationMessage msg = new LocationMessage(profile.getPhoneNumber(), location.getLatitude(), location.getLongitude(), location.getAccuracy());
            websocketWrapper.sendMessage(msg.toMessage());
        }
    }

///////  PEER CONNECTION STATUS SECTION

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // Offers and answers are forwarded as their matching messages; any other description type
        // is not sent.
        switch (sdp.type) {
            case OFFER:
                sendMessage(new OfferSDPMessage(sdp.description));
                break;
            case ANSWER:
                sendMessage(new AnswerSDPMessage(sdp.description));
                break;
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        log(INFO, "onIceCandidate", candidate.toString());
        // Relays the local candidate to the server with its SDP line, m-line index and mid.
        IceCandidateMessage message = new IceCandidateMessage(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid);
        websocketWrapper.sendMessage(message.toMessage());
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        mActivity.runOnUiThread(() -> {
        });
    }

    @Override
    public void onIceConnected() {
        log(INFO, "onIceConnected");
        if (peerConnectionTimer != null) {
            peerConnectionTimer.shutdownNow();
        }

        if (isCallActive()) {
            // A null status means no callerStatus has arrived yet, which is treated the same as
            // RINGING.
            if (status == null || status.getStatus().equals(CallerStatusMessage.CallerStatus.RINGING))
                startRing();

            if (peerConnection != null) {
                boolean start;
                // Test-and-set under the lock, so that concurrent ICE connections enable
                // statistics only once.
                synchronized (videoStatisticsRequested) {
                    start = !videoStatisticsRequested.getBoolean();
                    videoStatisticsRequested.setBoolean(true);
                }
                if (start) {
                    peerConnection.enableStatsEvents(true, STATISTICS_INTERVAL_MS);
                }
            }
            peerConnectionCompleted.set(true);
            videoFragmentListener.onCallConnected();
        }

        if (expectRemoteVideo) {
            mActivity.runOnUiThread(() -> {
                // move local video
                localRenderLayout.setPosition(localX, localY, localWidthPercent, localHeightPercent);
                mLocalRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                mLocalRender.requestLayout();
            });
        }
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }

    @Override
    public void onIceDisconnected() {
        log(INFO, "onIceDisconnected");
    }

    @Override
    public void onPeerConnectionClosed() {
        log(INFO, "onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        int videoWidth = -1;
        int videoHeight = -1;
        for (StatsReport stat : reports) {
            if (stat.type.equals("ssrc")) {
                for (StatsReport.Value value : stat.values) {
                    if (value.name.equals("googFrameWidthSent")) {
                        videoWidth = Integer.valueOf(value.value);
                    } else if (value.name.equals("googFrameHeightSent")) {
                        videoHeight = Integer.valueOf(value.value);
                    }
                }
                if (videoHeight > 0 && videoWidth > 0) {
                    VideoStatisticsMessage message = new VideoStatisticsMessage(videoWidth, videoHeight, 0);
                    websocketWrapper.sendMessage(message.toMessage());
                    if (peerConnection != null) {
                        peerConnection.enableStatsEvents(false, STATISTICS_INTERVAL_MS);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onPeerConnectionError(final String description) {
        onFailure(description);
    }

    ///////  END PEER CONNECTION STATUS


    private void createPeerConnectionWithParametersAndStart(List<PeerConnection.IceServer> iceServers) {
        log(DEBUG, "createPeerConnectionWithParametersAndStart");
        mActivity.runOnUiThread(() -> {
            if (peerConnection == null) {
                log(DEBUG, "Creating peer connection factory");
                MediaConstraints pcConstraints = new MediaConstraints();
                pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

                MediaConstraints videoConstraints = new MediaConstraints();
                videoConstraints.optional.add(new MediaConstraints.KeyValuePair("maxWidth", "1280"));
                videoConstraints.optional.add(new MediaConstraints.KeyValuePair("maxHeight", "960"));
                videoConstraints.optional.add(new MediaConstraints.KeyValuePair("maxFrameRate", "30"));

                PeerConnectionClient.PeerConnectionParameters peerConnectionParameters =
                        new PeerConnectionClient.PeerConnectionParameters(true, false,
                                false, 0, 0, 0, 1700, "VP8", true,
                                false, 20, "opus", false,
                                false, false, false, false, false,
                                false, false, false, null);

                MediaConstraints sdpConstraints = new MediaConstraints();

                SignalingParameters signalingParameters =
                        new SignalingParameters(iceServers, true, pcConstraints, videoConstraints, sdpConstraints);

                peerConnection = new PeerConnectionClient(mActivity.getApplicationContext(), rootEglBase, peerConnectionParameters, this);

                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                peerConnection.createPeerConnectionFactory(options);

                // Relies on the audio manager that startCall created before the socket requested
                // ICE servers.
                audioManager.setSpeakerphoneOn(speakerphoneOn);

                String btnText = speakerphoneOn ? getString(R.string.speaker) : getString(R.string.ear_piece);
                int iconResId = speakerphoneOn ? R.drawable.ic_speaker_phone : R.drawable.ic_phone;
                switchAudioButton.setIcon(iconResId);
                switchAudioButton.setText(btnText);

                // The capturer can be null when no camera is found; createVideoCapturer has
                // already started ending the call in that case.
                VideoCapturer videoCapturer = createVideoCapturer(false);
                peerConnection.createPeerConnection(mLocalRender, mRemoteRender, videoCapturer, signalingParameters);


                peerConnection.createOffer();

            } else {
                log(WARN, "PeerConnection already established");
            }
        });
    }

    /**
     * With a socket, it tells the server the caller hung up and ends with the self-end message.
     * Without one, it ends with no message, which leaves room for a later reason.
     */
    public void endCall() {
        if (isCallActive()) {
            sendMessage(new EndCallMessage(profile.getPhoneNumber()));
            log(INFO, "sending endCall");
            onCallEnded(false, getString(R.string.self_end_call));
        } else {
            onCallEnded(false, null);
        }
    }

    /**
     * Returns the fragment to its idle state and can be called repeatedly. It clears the call
     * flags, stops the ringer and both timers, and closes the socket, peer connection and audio
     * manager. The peer connection and audio manager fields are set to null so later null checks
     * skip them. The continueCall lock keeps this from interleaving with startCall or onFailure.
     */
    private void cleanup() {
        synchronized (continueCall) {
            log(INFO, "cleanup");
            continueCall.setBoolean(false);
            callStarted.set(false);
            peerConnectionCompleted.set(false);
            pingTimerStarted.set(false);
            stopRing();
            if (peerConnectionTimer != null) {
                peerConnectionTimer.shutdownNow();
            }
            if (pingTimer != null) {
                pingTimer.shutdownNow();
            }
            if (websocketWrapper != null) {
                websocketWrapper.close();
            }

            if (peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }

            updateGUI();
        }

    }


    /**
     * Only logs the selected device and the available devices; it does not change routing.
     */
    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {


        log(DEBUG, "onAudioManagerDevicesChanged", new HashMap<String, String>() {{
            put("availableDevices", availableDevices.toString());
            put("selected", device.toString());
        }});
    }


    /**
     * Runs cleanup and sets continueCall under one lock so a new call never overlaps a
     * half-cleaned old one. It then resets the end flags and starts audio before opening the
     * socket. The messages go out in this order: connect, ICE-server request, optional initial
     * location, profile, picture. Unless onIceConnected stops it first, the 15 s timer ends the
     * call through onFailure with the timeout message.
     */
    protected void startCall() {
        log(INFO, "startCall");

        synchronized (continueCall) {
            cleanup();
            continueCall.setBoolean(true);
        }
        callStarted.set(true);
        callEnded.set(false);
        callEndReported.set(false);
        applicationErrorDetected.setBoolean(false);
        endMessage = null;
        log(INFO, "Initializing the audio manager...");
        audioManager = AppRTCAudioManager.create(mActivity.getApplicationContext());
        audioManager.start((audioDevice, availableAudioDevices) -> onAudioManagerDevicesChanged(audioDevice, availableAudioDevices));

        URI uri;
        try {
            status = null;

            String wss = "";
            if (serverAddress.startsWith("ws") == false) {
                wss = "wss://";
            }


            uri = new URI(wss + serverAddress + "/" + applicationFolder);

            log(INFO, "Connecting to server: " + uri.toString());

            this.createWebsocket(uri.toString());
            String id = profile.getPhoneNumber();

            String version = "1.0";
            // Falls back to "1.0" if the package cannot be looked up.
            try {
                version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sendMessage(new ConnectMessage(clientType, id, "", nonce, version));
            sendMessage(new RequestICEServersListMessage());

            if (this.initialLocation != null) {
                log(INFO, "startCall location sending");
                this.sendLocation(this.initialLocation, true);
            }

            this.sendProfile();
            this.sendProfilePicture();

            // 15 * 1000 = 15000 ms before the media connection is treated as failed.
            int millisBeforeFailover = 15 * MILLISECONDS_PER_SECOND;

            peerConnectionTimer = new ScheduledThreadPoolExecutor(1);
            final String errorMsg = getString(R.string.media_connection_timeout);
            Runnable peerFailure = () -> {
                log(INFO, errorMsg);
                onFailure(errorMsg);
            };
            peerConnectionTimer.schedule(peerFailure, millisBeforeFailover, TimeUnit.MILLISECONDS);

        } catch (URISyntaxException e) {
            // A malformed address ends the call as a failure through onFailure.
            onFailure(e.toString());
        }

        hideKeyboard(mActivity);
    }

    /**
     * Every pingInterval ms, the task counts one missed ping, and each incoming ping resets the
     * count to zero. Once the count exceeds the limit, the task flags an application error and
     * closes the socket, so onClosed reports a failure. For example, with a 5000 ms interval and a
     * limit of 3, the fourth silent tick, about 20 s in, closes the socket. The task keeps running
     * until cleanup or a new timer replaces it.
     */
    public void startPingTimer(int pingInterval, final int missedPingsBeforeFailure) {
        pingTimerStarted.set(true);
        if (pingTimer != null) {
            pingTimer.shutdownNow();
        }
        pingTimer = new ScheduledThreadPoolExecutor(1);
        final Runnable pingCheck = () -> {
            final int missed = missedPings.incrementAndGet();
            if (missed > missedPingsBeforeFailure) {
                applicationErrorDetected.setBoolean(true);
                if (websocketWrapper != null) {
                    websocketWrapper.close();
                }
            }
        };

        pingTimer.scheduleAtFixedRate(pingCheck, pingInterval, pingInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Skipped when no profile is set.
     */
    private void sendProfile() {
        if (profile != null) {
            ProfileMessage profileMsg = profile.getProfileMessage();
            websocketWrapper.sendMessage(profileMsg.toMessage());
        }
    }

    /**
     * Dereferences profile without a check, so a profile is required; only a missing picture
     * message is tolerated.
     */
    private void sendProfilePicture() {
        ImageBase64Message pictureMessage = profile.getProfileImageMessage();
        if (pictureMessage != null) {
            String msg = pictureMessage.toMessage();
            log(INFO, "sendProfilePicture " + msg.length());
            websocketWrapper.sendMessage(msg);
        }
    }


    /**
     * Receives OkHttp websocket callbacks on OkHttp's threads, which is why the UI work they
     * trigger is posted to the UI thread.
     */
    private class WSListener extends WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
            log(INFO, "onOpen");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            log(INFO, "ButtonActivity.OnClose: " + code + " " + reason);
            if (code == 1000 && !applicationErrorDetected.getBoolean()) {
                onCallEnded(false, null);
            } else {
                if (reason.equals(""))
                    reason = mActivity.getString(R.string.connectionFailure);

                onCallEnded(true, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable error, @Nullable okhttp3.Response response) {
            String errorMessage = error.getMessage();
            VideoFragment.this.onFailure(errorMessage);
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String message) {
            // While the fragment is not user-visible, raw messages are queued in arrival order and
            // replayed by onResume, which takes them off the queue.
            if (!getUserVisibleHint()) {
                messagesWaiting.add(message);
                return;
            } else {
                try {
                    log(DEBUG, message);
                    // Each known type string maps to a case number below; unknown types keep -1,
                    // are not handled, and are still forwarded to the listener.
                    JSONObject msg = new JSONObject(message);
                    String msgType = (String) msg.get(MessageType.TYPE);
                    int position = -1;
                    switch (msgType) {
                        case "iceCandidate":
                            position = 5;
                            break;
                        case "ICEServers":
                            position = 6;
                            break;
                        case "answer":
                            position = 0;
                            break;
                        case "text":
                            position = 2;
                            break;
                        case "ping":
                            position = 4;
                            break;
                        case "endCall":
                            position = 1;
                            break;

                        case "callerStatus":
                            position = 3;
                            break;
                    }
                    switch (position) {
                        case 0:
                            // The "answer" type string doubles as the canonical SDP type name,
                            // which yields an ANSWER description. The peer connection has to exist
                            // already, which holds when the answer follows the offer sent after
                            // ICEServers.
                            String s = (String) msg.get("sdp");
                            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(msgType), s);
                            peerConnection.setRemoteDescription(sdp);
                            break;
                        case 1:
                            // The server ended the call, so it is reported as a normal end with
                            // the console-end message.
                            onCallEnded(false, getString(R.string.console_end_call));
                            break;
                        case 2:
                            ChatMessage chatMessage = new ChatMessage(ChatMessage.MESSAGE_CONSOLE, new TextMessage(msg));
                            postNewMessage(chatMessage);
                            break;
                        case 3:
                            CallerStatusMessage status = new CallerStatusMessage(msg);
                            setStatus(status);
                            break;
                        case 4:
                            // Every ping resets the missed count and is answered with a pong. Only
                            // the first ping configures the watchdog's interval and limit.
                            missedPings.set(0);
                            PongMessage pong = new PongMessage();
                            sendMessage(pong);
                            if (pingTimerStarted.get()) {
                                // ignore
                            } else {
                                PingMessage ping = new PingMessage(msg);
                                startPingTimer(ping.getSendInterval(), ping.getMaxMissedPings());
                            }
                            break;

                        case 5:
                            log(INFO, "IceCandidateMessage", message);
                            IceCandidateMessage m = new IceCandidateMessage(msg);
                            // The WebRTC constructor takes mid, m-line index and candidate SDP, in
                            // that order.
                            IceCandidate candidate = new IceCandidate(m.getSDPMid(), m.getSDPMLineIndex(), m.getIceCandidate());
                            peerConnection.addRemoteIceCandidate(candidate);
                            break;
                        case 6:
                            ICEServersListMessage msgICEServers = new ICEServersListMessage(msg);

                            List<PeerConnection.IceServer> iceServerList = getICEServers(msgICEServers);
                            // The ICE server list starts the peer connection and the offer.
                            createPeerConnectionWithParametersAndStart(iceServerList);
                            break;
                    }
                } catch (Exception e) {
                    // A malformed or failing message is logged, and processing continues with the
                    // forwarding below.
                    log(ERROR, "Failed to process message: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            // Reached for each message processed while visible, including replayed ones; queued
            // messages return early and are forwarded when onResume replays them.
            videoFragmentListener.onMessageReceived(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switchCameraButton) {
            switchCamera();
        } else if (v.getId() == R.id.switchAudioButton) {
            switchAudio();
        } else if (v.getId() == R.id.hangupButton) {
            videoFragmentListener.endCall();
        }

        if (v.getId() == R.id.textMessageHistory) {
            hideChatHistory();
        }
    }

    /**
     * Uses the Camera1 API. When no camera can be opened, it ends the call as a failure, since the
     * error text is non-empty, and returns null.
     */
    private VideoCapturer createVideoCapturer(boolean captureToTexture) {
        final VideoCapturer videoCapturer;
        Logging.d(TAG, "Creating capturer using camera1 API.");
        videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture));
        if (videoCapturer == null) {
            onFailure("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * When the back camera is wanted, the first back-facing device that yields a capturer is used.
     * Otherwise, or if none does, the first front-facing device is tried. With no usable device,
     * it returns null. For example, with startWithBackCamera true on a device that has only a
     * front camera, the front capturer is returned.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find back facing camera (if one is wanted)

        if (startWithBackCamera) {
            Logging.d(TAG, "Looking for back facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isBackFacing(deviceName)) {
                    Logging.d(TAG, "Creating back facing camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }

        // Then, try to find a front facing camera

        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Flips the camera label between FRONT_CAMERA and BACK_CAMERA, stores it as the preference,
     * refreshes the button and mirroring, and asks the peer connection to switch. Needs a live
     * peer connection and audio manager, so it only works during a call.
     */
    public void switchCamera() {
        final String
                oldCamera = getVideoMode(),
                newCamera = (getVideoMode().equals(FRONT_CAMERA)
                                ? BACK_CAMERA
                                : FRONT_CAMERA);

        log(INFO, "switchCamera", new HashMap<String, String>() {{
            put("old", oldCamera);
            put("new", newCamera);
        }});

        this.currentCamera = newCamera;

        videoFragmentListener.setCameraModePreference(newCamera);

        updateCameraButton();

        peerConnection.switchCamera();

        videoFragmentListener.onMediaChange(this.currentCamera, audioManager.getSelectedAudioDevice());
    }

    public void switchAudio() {
        // The opposite of the current routing is applied, then the flag is flipped.
        audioManager.setSpeakerphoneOn(! speakerphoneOn);
        videoFragmentListener.setSpeakerModePreference(! speakerphoneOn);
        audioManager.selectAudioDevice((! speakerphoneOn ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE));
        speakerphoneOn = ! speakerphoneOn;

        updateAudioButton();

        videoFragmentListener.onMediaChange(currentCamera, audioManager.getSelectedAudioDevice());
    }

    /**
     * Returns NONE before startCall or after cleanup, when no audio manager exists.
     */
    public AppRTCAudioManager.AudioDevice getAudioMode() {
        if (audioManager == null) return AppRTCAudioManager.AudioDevice.NONE;
        return audioManager.getSelectedAudioDevice();
    }

    public String getVideoMode() {
        return currentCamera;
    }


    /***  VIEW CONTROL SECTION  ***/

    protected void updateAudioButton() {
        mActivity.runOnUiThread(() -> {
            if (this.switchAudioButton != null && isFragmentResumed.get()) {
                int iconResId;
                String btnText;
                if (speakerphoneOn) {
                    iconResId = R.drawable.ic_speaker_phone;
                    btnText = getString(R.string.speaker);
                } else {
                    iconResId = R.drawable.ic_phone;
                    btnText = getString(R.string.ear_piece);
                }

                switchAudioButton.setIcon(iconResId);
                switchAudioButton.setText(btnText);
            }
        });
    }

    /**
     * Mirrors the local preview only for the front camera and labels the button to match; skipped
     * while not resumed.
     */
    protected void updateCameraButton() {
        mActivity.runOnUiThread(() -> {
            if (isFragmentResumed.get() == false)
                return;

            String camText;
            if (getVideoMode().equals(FRONT_CAMERA)) {
                camText = getString(R.string.front_camera);
                mLocalRender.setMirror(true);

            } else {
                camText = getString(R.string.back_camera);
                mLocalRender.setMirror(false);
            }

            switchCameraButton.setText(camText);
        });
    }

    /**
     * Shows a fresh non-cancellable connecting dialog only while a call has started, has not
     * connected and has not ended. Any earlier dialog is dismissed first so dialogs do not stack,
     * and in every other state the dialog is dismissed. BUTTON2 and BUTTON3 are the negative and
     * neutral slots.
     */
    public void updateConnectingDialog() {
        mActivity.runOnUiThread(() -> {
            log(INFO, "updateConnectingDialog");
            if (!isFragmentResumed.get()) {
                return;
            }

            if (callStarted.get() && !peerConnectionCompleted.get() && !callEnded.get()) {
                log(INFO, "updateConnectingDialog show");
                if (connectingDialog != null) {
                    connectingDialog.dismiss();
                }

                final String cancelMessage = getString(R.string.call_canceled);

                connectingDialog = new ProgressDialog(getActivity());
                connectingDialog.setMessage(getString(R.string.connecting));
                connectingDialog.setCancelable(false);
                if (allowedToCancel)
                    connectingDialog.setButton(DialogInterface.BUTTON2, getString(R.string.stop_call), (dialog, which) -> onCallEnded(false, cancelMessage));
                // A TESTCALLER only ends the call. Other client types end it and then dial the
                // emergency number.
                connectingDialog.setButton(DialogInterface.BUTTON3, getString(R.string.dial_emergency), (dialog, which) -> {
                    if (clientType.equals(ClientType.TESTCALLER)) {
                        onCallEnded(false, cancelMessage);
                    } else {
                        onCallEnded(false, cancelMessage);
                        videoFragmentListener.makeTelephoneCall(emergencyPhoneNumber);
                    }
                });
                connectingDialog.show();
            } else {
                log(INFO, "updateConnectingDialog no show");
                if (connectingDialog != null) {
                    connectingDialog.dismiss();
                }
            }
        });
    }

    // set the display for various interfaces.
    public void updateGUI() {
        // Also delivers a call end that onCallEnded had to defer because the fragment was not
        // resumed at the time.
        if (isFragmentResumed.get()) {
            updateConnectingDialog();
            updateAudioButton();
            updateCameraButton();

            if (callEnded.get() && !callEndReported.get()) {
                onCallEnded(callFailure, endMessage);
            }
        }
    }

    /*** COMMONLY USED UTILITY FUNCTION ***/

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the server order and attaches credentials only when both username and password are
     * present; otherwise the server is added by URL alone.
     */
    private List<PeerConnection.IceServer> getICEServers(ICEServersListMessage serverMessage) {
        List<ICEServer> servers = serverMessage.getICEServers();
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>(servers.size());
        for (ICEServer server : servers) {
            String url = server.getURI();
            String username = server.getUsername();
            String password = server.getPassword();
            PeerConnection.IceServer iceServer;
            if (username != null && password != null) {
                iceServer = new PeerConnection.IceServer(url, username, password);
            } else {
                iceServer = new PeerConnection.IceServer(url);
            }
            iceServers.add(iceServer);
        }
        return iceServers;
    }

    /**
     * The host activity must implement this, since onCreateView casts it. Some calls arrive off
     * the UI thread, for example onCallEnded through onClosed on the socket thread and
     * onICELogEvent from the timeout task.
     */
    public interface VideoFragmentListener {
        void makeTelephoneCall(String number);
        void onICELogEvent(int priority, String tag, String message, Map<String, String> data);
        void onCallAnswered();
        void onCallConnected();
        void onCallEnded(boolean failed, String message);
        void onMessageReceived(String message);
        void onMediaChange(String cameraMode, AppRTCAudioManager.AudioDevice audioMode);
        void setCameraModePreference(String cameraMode);
        void setSpeakerModePreference(boolean speakers);
        void endCall();
    }

    /**
     * Compared with equals and handed to setCameraModePreference and onMediaChange as the camera
     * mode.
     */
    static final public String BACK_CAMERA = "Back Camera";
    static final public String FRONT_CAMERA = "Front Camera";
}
