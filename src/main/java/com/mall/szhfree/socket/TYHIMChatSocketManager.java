/*
 * Keeps one WebSocket chat connection open over Netty and sends and receives chat messages through
 * it. Setup connects, waits for the WebSocket handshake and then writes a login frame. Outgoing
 * messages become Gson JSON text frames, and their results reach the registered listener through
 * the main-thread handler. Incoming text frames are parsed into entities: friend requests are
 * shown and recorded, messages from the current partner (rid) go to the listener, and the rest are
 * saved as unread and shown. When the channel drops while a user is set, a background
 * HandlerThread rebuilds the connection and logs in again; shutDown clears every connection field
 * so the singleton accessor reconnects on its next call.
 */
package com.mall.szhfree.socket;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Constants;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.refactor.entity.TYHIMChatEntity;
import com.mall.szhfree.refactor.entity.UpdatePublishPhotoResultEntitiy;
import com.mall.szhfree.refactor.manager.HTNotifiaction;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.util.TYHIMChatMessageReadStatus;
import com.mall.szhfree.util.TYHIMChatMessageStatus;
import com.mall.szhfree.util.TYHIMChatMessageType;
import com.mall.szhfree.util.TYHIMChatMessageType2;
import com.mall.szhfree.util.UserDataManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class TYHIMChatSocketManager {

    /**
     * HOST is used only when URL has no host part of its own.
     */
    static final String URL = Constants.IM_CHAT_SERVER_URL;
    static final String HOST = Constants.IM_CHAT_SERVER_HOST;
    static final int PORT = Integer.parseInt(System.getProperty("port", "8680"));
    /**
     * Single shared instance, created and checked only inside the synchronized accessor.
     */
    private static TYHIMChatSocketManager instance = null;
    // 当前正在接收消息的用户的编号
    private String rid;
    /**
     * Holds at most one pair of write future and entity. sendMsg blocks on put while an earlier
     * pair is still queued, and the delayed status callback takes the pair out, so send results
     * are reported one at a time.
     */
    private BlockingQueue<HashMap<ChannelFuture, TYHIMChatEntity>> mQueue = new LinkedBlockingQueue<HashMap<ChannelFuture, TYHIMChatEntity>>(1);
    private onIMChatListener mImChatListener;
    /**
     * Replaced by each setupNetty call; its handshake promise is what setupNetty waits on.
     */
    WebSocketClientHandler mhHandler = null;
    private Context mContext;
    /**
     * Bound to the main looper; send-status callbacks are posted through it.
     */
    private Handler mHandler = null;
    private Bootstrap mBootstrap = null;
    private EventLoopGroup mEventLoopGroup = null;
    private Channel mChannel = null;
    public String mReceiveMessageUserName;// 当前正在接收聊天消息的用户昵称
    public String mReceiveMessageUserIcon;// 当前正在接收聊天消息的用户头像
    /**
     * Set to true only when the logout write has already completed successfully at the moment
     * sendLogoutMsg2Server checks it.
     */
    private boolean isClientDisconnectSocket = false;
    private long timerinterval = 10 * 1000;
    private HandlerThread handlerThread = null;
    /**
     * Runs on handlerThread; any message it receives triggers a reconnect and login attempt.
     */
    private Handler mPostDelayHandler = null;

    public String getRecivedMessageUserid() {
        return rid;
    }

    /**
     * rid decides routing of incoming messages: a sender equal to rid goes to the listener, any
     * other is saved as unread. It is also copied into the receiver field of outgoing one-to-one
     * messages.
     */
    public void setRecivedMessageUserid(String rid) {
        this.rid = rid;
    }

    /**
     * With rid null, every incoming chat message whose sender id is non-null is stored as unread
     * and shown as a notification.
     */
    public void finishChatDialog() {
        rid = null;
    }

    /**
     * 当前正在接收消息的用户昵称
     */
    public String getmReceiveMessageUserName() {
        return this.mReceiveMessageUserName;
    }

    /**
     * 当前正在接收消息的用户昵称
     */
    public void setmReceiveMessageUserName(String mReceiveMessageUserName) {
        this.mReceiveMessageUserName = mReceiveMessageUserName;
    }

    /**
     * 当前正在接收消息的用户头像
     */
    public String getmReceiveMessageUserIcon() {
        return this.mReceiveMessageUserIcon;
    }

    /**
     * 当前正在接收消息的用户头像
     */
    public void setmReceiveMessageUserIcon(String mReceiveMessageUserIcon) {
        this.mReceiveMessageUserIcon = mReceiveMessageUserIcon;
    }

    /**
     * 获取TYHIMChatSocketManager实例
     */
    public synchronized static TYHIMChatSocketManager getIMChatSocketManagerInstance(Context context) {
        // Creating the instance connects synchronously in the constructor, so the first call
        // blocks until connect, handshake and login finish or fail. Because the method is
        // synchronized, concurrent callers wait for it.
        if (instance == null) {
            instance = new TYHIMChatSocketManager(context);
        } else if (!instance.isNettyBootStart()) {
            // 已关闭（如退出登录后）的连接重新建立，并以当前用户登录
            instance.initNetty();
        }
        // 无论哪个页面连上的，都登记到 AppContext，退出登录时才能断开
        if (instance.isNettyBootStart()) {
            // Registered only when the connection is fully up, so a failed attempt leaves
            // AppContext unchanged.
            AppContext.getInstance().setChatSocketManager(instance);
        }
        return instance;
    }

    /**
     * 检测Netty各个启动组件是否正常
     */
    public boolean isNettyBootStart() {
        // All five conditions must hold. A channel that is active but not writable still counts as
        // down, which makes callers reconnect or refuse to send.
        return mBootstrap != null && mEventLoopGroup != null && !mEventLoopGroup.isShutdown() && mChannel != null && mChannel.isActive() && mChannel.isWritable();
    }

    private TYHIMChatSocketManager(Context context) {
        // The main-thread handler is created before initNetty because send-status callbacks post
        // to it. The reconnect thread is created before initNetty so channelInactive can post to
        // it even during the first connect.
        System.out.println("TYHIMChatSocketManager(Context context)");
        this.mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        initPostDelayHandler();
        initNetty();
    }

    /**
     * Returns true only if setupNetty succeeded and the login frame write completed successfully.
     * The server's acknowledgement is not awaited. initPostDelayHandler restarts the reconnect
     * thread if a previous shutDown quit it.
     */
    public boolean initNetty() {
        boolean isSucceed = setupNetty();
        if (isSucceed) {
            initPostDelayHandler();
            boolean issendResult = sendLogInMsg2Server();
            if (issendResult) {
                System.out.println("TYHIMChatSocketManager<initNetty本地初始化完成，等待服务端确认>");
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化Netty
     */
    public boolean setupNetty() {
        // The failed network check is only logged; setup still goes ahead.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            System.out.println("网络异常，初始化netty失败");
        }
        System.out.println("开始初始化netty");
        try {
            URI uri = new URI(URL);
            String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
            final String host = uri.getHost() == null ? HOST : uri.getHost();
            final int port;
            if (uri.getPort() == -1) {
                if ("http".equalsIgnoreCase(scheme)) {
                    port = 80;
                } else if ("https".equalsIgnoreCase(scheme)) {
                    port = 443;
                } else {
                    port = -1;
                }
            } else {
                port = uri.getPort();
            }

            // The previous event-loop group is shut down before being replaced, so repeated
            // reconnects do not keep old groups running.
            if (mEventLoopGroup != null) {
                mEventLoopGroup.shutdownGracefully();
            }
            mEventLoopGroup = new NioEventLoopGroup();

            // Handshaker for WebSocket version 13 with no subprotocol, extensions not allowed and
            // no extra headers.
            mhHandler = new WebSocketClientHandler(WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders()));

            mBootstrap = new Bootstrap();
            mBootstrap.group(mEventLoopGroup).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    ChannelPipeline p = ch.pipeline();
                    // The codec turns bytes into HTTP objects. The aggregator merges them into a
                    // FullHttpResponse of at most 8192 bytes, which the handshake needs. The
                    // handler then receives that response and, later, the WebSocket frames.
                    p.addLast(new HttpClientCodec(), new HttpObjectAggregator(8192), mhHandler);
                }
            });
            // Blocks until TCP connects. channelActive then starts the handshake on the event
            // loop.
            mChannel = mBootstrap.connect(host, port).sync().channel();
            // Blocks until channelRead0 completes the handshake, or until exceptionCaught fails
            // the promise. In that case sync throws and control reaches the catch below.
            ChannelFuture cf = mhHandler.handshakeFuture().sync();
            initPostDelayHandler();
            System.out.println("初始化Netty服务器返回<" + cf + ">");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("初始化Netty异常");
            // After shutDown the connection fields are null, so the isNettyBootStart result below
            // is false.
            shutDown();
        }
        // Success is decided by re-checking the live state, not by whether an exception was
        // thrown.
        return isNettyBootStart();
    }

    /**
     * 发送文本消息
     *
     * @param msg
     */
    public TYHIMChatEntity sendTextMessage(String msg) {
        // The sender id is read from the stored user each time a message is sent.
        TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.textmessage.getTypeCode());
        entity.u = new UserDataManager(mContext.getApplicationContext()).getUser().user_id;
        entity.type2 = TYHIMChatMessageType2.mine;
        // Concatenating with "" turns a null msg into the text "null".
        entity.c = "" + msg;
        entity.r = rid;
        entity.time = System.currentTimeMillis();
        // With no usable channel, the entity is returned with error status and the listener is not
        // called. Otherwise the listener later receives sended or a failure from sendMsg.
        if (mChannel == null || !mChannel.isActive() || !mChannel.isWritable()) {
            entity.status = TYHIMChatMessageStatus.error;
            entity.errorMessage = "网络错误";
        } else {
            try {
                sendMsg(entity);
                entity.status = TYHIMChatMessageStatus.sending;
            } catch (Exception e) {
                e.printStackTrace();
                entity.status = TYHIMChatMessageStatus.error;
            }
        }
        return entity;
    }

    /**
     * 发送图片消息
     *
     * @param pic 发送的图片
     */
    public TYHIMChatEntity sendImageMessage(Bitmap pic) throws Exception {
        // The file name is the decimal hashCode of a random UUID string, so it can be negative,
        // for example "-12345".
        String fn = "" + UUID.randomUUID().toString().hashCode();
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/taiyouhui/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }
        String filaName = fn + ".jpg";
        String filePath = dirPath + filaName;
        final TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.imagemessage.getTypeCode());
        entity.u = new UserDataManager(mContext.getApplicationContext()).getUser().user_id;
        entity.type2 = TYHIMChatMessageType2.mine;
        entity.r = rid;
        entity.filePath = filePath;
        entity.time = System.currentTimeMillis();
        File file = new File(filePath);
        // A file with the same name is replaced.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = new FileOutputStream(file);
        // Writes JPEG at quality 100 and then recycles the bitmap, so the caller must not use it
        // after this call.
        pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        pic.recycle();
        // The JPEG is written whether or not the channel is up; only the upload and the send
        // depend on the connection.
        if (mChannel != null && mChannel.isActive() && mChannel.isWritable()) {
            onUpdatePicCompleteListener lis = new onUpdatePicCompleteListener() {

                @Override
                public void onUpdatePicComplete(boolean isSuccess, String picurl) {
                    // After a successful upload, the returned picture URL becomes the message
                    // content and is sent over the socket. A failed upload is reported as a send
                    // failure. An exception from sendMsg is only printed.
                    if (isSuccess) {
                        try {
                            entity.c = picurl;
                            sendMsg(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifySendFailed(entity);
                    }
                }
            };

            UpdatePicThread updatePicThread = new UpdatePicThread(file, lis);
            updatePicThread.doUpdatePic();

            // Marked as sending at once, because the upload and the socket send finish later on
            // other threads.
            entity.status = TYHIMChatMessageStatus.sending;
        } else {
            entity.status = TYHIMChatMessageStatus.error;
            entity.errorMessage = "网络错误";
        }
        return entity;
    }

    /**
     * 发送图片消息
     *
     * @param photoFile 发送的图片文件
     */
    public TYHIMChatEntity sendImageMessage(File photoFile) throws Exception {
        // Same flow as the Bitmap overload, except the caller's file is uploaded and filePath is
        // left unset.
        final TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.imagemessage.getTypeCode());
        entity.u = new UserDataManager(mContext.getApplicationContext()).getUser().user_id;
        entity.type2 = TYHIMChatMessageType2.mine;
        entity.r = rid;
        entity.time = System.currentTimeMillis();
        if (mChannel != null && mChannel.isActive() && mChannel.isWritable()) {
            onUpdatePicCompleteListener lis = new onUpdatePicCompleteListener() {

                @Override
                public void onUpdatePicComplete(boolean isSuccess, String picurl) {
                    if (isSuccess) {
                        try {
                            entity.c = picurl;
                            sendMsg(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifySendFailed(entity);
                    }
                }
            };

            UpdatePicThread updatePicThread = new UpdatePicThread(photoFile, lis);
            updatePicThread.doUpdatePic();

            entity.status = TYHIMChatMessageStatus.sending;
        } else {
            entity.status = TYHIMChatMessageStatus.error;
            entity.errorMessage = "网络错误";
        }
        return entity;
    }

    /**
     * 发送消息,线程内有最大1所以不存在消息顺序乱问题。
     *
     * @throws Exception
     */
    private void sendMsg(final TYHIMChatEntity entity) throws Exception {
        // 启动一个线程单独发送并处理消息发送后的回调，避免主线程阻塞在一个网络请求上。
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The whole entity, including its local status fields, is serialized as sent.
                String jsonMsg = new GsonBuilder().create().toJson(entity);
                System.out.println("发送消息<" + jsonMsg + ">");
                WebSocketFrame frame = new TextWebSocketFrame(jsonMsg);

                ChannelFuture cf = null;
                try {
                    // sync waits for the write. If the write fails, sync throws but cf is already
                    // set, so the failed future still reaches the queue and the listener. cf stays
                    // null only if writeAndFlush itself throws, for example when mChannel is null.
                    cf = mChannel.writeAndFlush(frame);
                    cf.sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cf == null) {
                    notifySendFailed(entity);
                    return;
                }
                HashMap<ChannelFuture, TYHIMChatEntity> task = new HashMap<ChannelFuture, TYHIMChatEntity>();
                task.put(cf, entity);
                try {
                    // Blocks this worker thread while an earlier task is still in the capacity-one
                    // queue.
                    mQueue.put(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The future is already complete after sync, so the listener is notified as soon
                // as it is added.
                cf.addListener(new ChannelFutureListener() {

                    @Override
                    public void operationComplete(final ChannelFuture future) throws Exception {
                        // Posted to the main thread with a 200 ms delay, so onSendMessgeStatus
                        // always runs on the main looper.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onIMChatListener lis = getImChatListener();
                                try {
                                    // On success, the head is removed only if it belongs to this
                                    // future. On failure, the head is taken whatever it is, and
                                    // the entity of its single entry is reported.
                                    if (future != null && future.isSuccess()) {
                                        HashMap<ChannelFuture, TYHIMChatEntity> task = mQueue.peek();
                                        if (task != null && task.containsKey(future)) {
                                            mQueue.take();
                                            TYHIMChatEntity entity = task.get(future);
                                            entity.status = TYHIMChatMessageStatus.sended;
                                            if (lis != null) {
                                                lis.onSendMessgeStatus(true, entity);
                                            }
                                        }
                                    } else {
                                        HashMap<ChannelFuture, TYHIMChatEntity> task = mQueue.take();
                                        if (lis != null) {
                                            lis.onSendMessgeStatus(false, task.entrySet().iterator().next().getValue());
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }, 200);
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the entity as failed and reports it to the listener on the main thread.
     */
    private void notifySendFailed(final TYHIMChatEntity entity) {
        entity.status = TYHIMChatMessageStatus.error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onIMChatListener lis = getImChatListener();
                if (lis != null) {
                    lis.onSendMessgeStatus(false, entity);
                }
            }
        });
    }

    /**
     * 发送登陆消息
     */
    private boolean sendLogInMsg2Server() {
        // If the stored user cannot be read, the login is sent with an empty user id. Returns true
        // only when the write completed successfully, not when the server replied.
        TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.login.getTypeCode());
        try {
            entity.u = new UserDataManager(mContext.getApplicationContext()).getUser().user_id;
        } catch (Exception e) {
            entity.u = "";
        }
        String jsonMsg = new GsonBuilder().create().toJson(entity);
        WebSocketFrame frame = new TextWebSocketFrame(jsonMsg);
        try {

            ChannelFuture cf = mChannel.writeAndFlush(frame).sync();
            System.out.println("sendLogInMsg2Server<" + jsonMsg + ">(Response):" + cf);
            if (cf != null && cf.isSuccess()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送登出消息
     */
    public void sendLogoutMsg2Server() {
        // Skipped when the connection is not fully up, so shutDown after a failed setup sends
        // nothing.
        if (!isNettyBootStart())
            return;
        TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.logout.getTypeCode());
        entity.u = new UserDataManager(mContext.getApplicationContext()).getUser().user_id;
        String jsonMsg = new GsonBuilder().create().toJson(entity);
        WebSocketFrame frame = new TextWebSocketFrame(jsonMsg);
        ChannelFuture cf = mChannel.writeAndFlush(frame);
        // The write is not awaited, so isSuccess is true only if the write has already finished
        // when it is checked.
        if (cf != null && cf.isSuccess()) {
            isClientDisconnectSocket = true;
            System.out.println("sendLogoutMsg2Server<" + jsonMsg + ">(Response):" + cf);
        }
    }

    /**
     * 发送添加好友请求
     *
     * @param fid 添加好友的编号
     */
    public void sendAddFriendRequest(String fid) {
        if (!isNettyBootStart())
            return;
        // The friend request carries the sender id in s, the target in r and the sender's real
        // name in c. The write result is only logged.
        TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.add_friend_client.getTypeCode());
        User user = AppContext.getInstance().user;
        entity.s = user.user_id;
        entity.r = fid;
        entity.c = user.real_name;
        String jsonMsg = new GsonBuilder().create().toJson(entity);
        WebSocketFrame frame = new TextWebSocketFrame(jsonMsg);
        ChannelFuture cf = mChannel.writeAndFlush(frame);
        System.out.println("sendAddFriendRequest<" + jsonMsg + ">(Response):" + cf);
    }

    /**
     * 发送群消息
     *
     * @param msg   消息
     * @param pics  图片
     * @param fids  接收消息用户的编号
     */
    public TYHIMChatEntity sendGroupIMMessage(String msg, String pics, String fids) {
        // Unlike one-to-one messages, u and type2 are not set, and fids is passed through as one
        // string in r.
        TYHIMChatEntity entity = new TYHIMChatEntity(TYHIMChatMessageType.group_im.getTypeCode());
        entity.c = msg;
        entity.url = pics;
        entity.r = fids;
        entity.time = System.currentTimeMillis();
        if (mChannel == null || !mChannel.isActive() || !mChannel.isWritable()) {
            entity.status = TYHIMChatMessageStatus.error;
            entity.errorMessage = "网络错误";
        } else {
            try {
                sendMsg(entity);
                entity.status = TYHIMChatMessageStatus.sending;
            } catch (Exception e) {
                e.printStackTrace();
                entity.status = TYHIMChatMessageStatus.error;
            }
        }
        return entity;
    }

    /**
     * Logs out while the channel is still up, then closes the channel, then shuts down the group.
     * Each step has its own try, so a failure, such as a null field, does not skip the later
     * steps. The bootstrap's group and mEventLoopGroup are the same group here, so it is shut down
     * twice.
     */
    public void shutDown() {
        // 发送登出消息
        try {
            sendLogoutMsg2Server();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 关闭channel
        try {
            resetNetty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 关闭group
        try {
            mBootstrap.group().shutdownGracefully();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mEventLoopGroup.shutdownGracefully();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mChannel = null;
        mBootstrap = null;
        mEventLoopGroup = null;
        try {
            // Quits the reconnect thread. initPostDelayHandler later finds it dead and creates a
            // new one.
            handlerThread.getLooper().quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerThread = null;
        mPostDelayHandler = null;
    }

    /**
     * 只关闭channel
     */
    private void resetNetty() {
        // mChannel becomes null even if close throws, so isNettyBootStart reports down afterwards.
        try {
            if (mChannel != null) {
                mChannel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mChannel = null;
        }
    }

    /**
     * Uploads one file over HTTP on a new thread and reports the resulting picture URL, or
     * failure, through the listener.
     */
    class UpdatePicThread {

        private File mFile;
        private onUpdatePicCompleteListener mUpdatePicCompleteListener;

        public UpdatePicThread(File file, onUpdatePicCompleteListener lis) {
            this.mFile = file;
            this.mUpdatePicCompleteListener = lis;
        }

        public void doUpdatePic() {
            // Each call starts a separate thread for the upload.
            new Thread(new InnerRunnable()).start();
        }

        private class InnerRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    final onUpdatePicCompleteListener lis = mUpdatePicCompleteListener;

                    // The response is typed by setClsType, and onSuccess casts newParam to that
                    // same class.
                    HttpClent<User> clent = new HttpClent<>(mContext);
                    clent.setUrlPath("core.action.uploadimpic");
                    clent.addParam("pic", mFile);
                    clent.setClsType(UpdatePublishPhotoResultEntitiy.class);
                    clent.setCusCallback(new HttpCallBack<User>() {
                        @Override
                        public void onSuccess(User m, Object newParam, Object... objects) {
                            UpdatePublishPhotoResultEntitiy resultEntity = (UpdatePublishPhotoResultEntitiy) newParam;
                            // Counts as success only when the response has data with a non-empty
                            // pic; anything else reports failure.
                            if (resultEntity == null || resultEntity.data == null || TextUtils.isEmpty(resultEntity.data.pic)) {
                                if (lis != null) {
                                    lis.onUpdatePicComplete(false, null);
                                }
                            } else {
                                if (lis != null) {
                                    lis.onUpdatePicComplete(true, resultEntity.data.pic);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onFailure(Throwable e, String failureInfo) {
                            if (lis != null) {
                                lis.onUpdatePicComplete(false, null);
                            }
                        }
                    });
                    clent.sendPostRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    final onUpdatePicCompleteListener lis = mUpdatePicCompleteListener;
                    if (lis != null) {
                        lis.onUpdatePicComplete(false, null);
                    }
                }
            }
        }
    }

    public interface onUpdatePicCompleteListener {
        void onUpdatePicComplete(boolean isSuccess, String picurl);
    }

    /**
     * 重新发起登陆消息
     */
    private void initPostDelayHandler() {
        // Does nothing while the current thread is alive, so repeated calls from the constructor,
        // initNetty and setupNetty share one thread.
        if (handlerThread != null && handlerThread.isAlive()) {
            return;
        }
        handlerThread = new HandlerThread(TYHIMChatSocketManager.class.getName());
        handlerThread.start();
        mPostDelayHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message content is ignored. Reconnect runs only when the network is up and a
                // user is set, and setupNetty blocks this thread during connect and handshake.
                if (HTUtils.HTNetwork.isNetworkConnected(mContext) && AppContext.user != null) {
                    boolean isNettyStart = setupNetty();
                    if (isNettyStart) {
                        sendLogInMsg2Server();
                    } else {
                        System.out.println("重联socket失败，未发送登陆消息");
                    }
                }
            }
        };
    }

    /**
     * Runs the client side of the WebSocket handshake, then turns inbound frames into routed chat
     * entities and requests a reconnect when the channel closes.
     */
    public class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {

        private final WebSocketClientHandshaker handshaker;
        private ChannelPromise handshakeFuture;

        public WebSocketClientHandler(WebSocketClientHandshaker handshaker) {
            this.handshaker = handshaker;
        }

        public ChannelFuture handshakeFuture() {
            return handshakeFuture;
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            // The promise is created when the handler joins the pipeline during connect, so
            // handshakeFuture() is non-null by the time setupNetty waits on it.
            handshakeFuture = ctx.newPromise();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            handshaker.handshake(ctx.channel());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // Clears mChannel and, while a user is set, posts a message that makes the reconnect
            // thread rebuild the connection.
            System.out.println("WebSocket Client disconnected!");
            try {
                ctx.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            resetNetty();
            if (AppContext.user != null) {
                mPostDelayHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            Channel ch = ctx.channel();
            // Before the handshake completes, the first inbound object is treated as the HTTP
            // upgrade response. finishHandshake throws on a bad response, which reaches
            // exceptionCaught and fails the promise.
            if (!handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                System.out.println("WebSocket Client connected!");
                handshakeFuture.setSuccess();
                return;
            }

            // Once the handshake is done, a plain HTTP response is treated as an error; the thrown
            // exception reaches exceptionCaught, which closes the channel.
            if (msg instanceof FullHttpResponse) {
                FullHttpResponse response = (FullHttpResponse) msg;
                throw new IllegalStateException("Unexpected FullHttpResponse (getStatus=" + response.getStatus() + ", content=" + response.content().toString(CharsetUtil.UTF_8) + ")");
            }

            WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof TextWebSocketFrame) {
                TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
                String responseString = textFrame.text();
                System.out.println("TYHIMChatSocketManager收到系统消息<" + responseString + ">");
                try {
                    // Text that is not a JSON object throws here and is only logged by the catch
                    // below.
                    JSONObject jb = new JSONObject(responseString);
                    TYHIMChatEntity resultEntity = new GsonBuilder().create().fromJson(jb.toString(), TYHIMChatEntity.class);
                    // A null type field throws and is caught below. Friend-request entities are
                    // shown and their sender is recorded, then handling stops.
                    if (resultEntity.t.equals(TYHIMChatMessageType.add_friend_server.getTypeCode())) {
                        // 添加好友的信息
                        HTNotifiaction.getInstance().show(resultEntity);
                        HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext).addReceivedAddFriendRequest(resultEntity.s);
                        return;
                    } else {
                        resultEntity.type2 = TYHIMChatMessageType2.friend;
                        resultEntity.time = System.currentTimeMillis();
                        // Example: with rid "25", a message from "25" goes to the listener on the
                        // Netty event-loop thread, while one from "30" is saved as unread and
                        // shown.
                        if (TextUtils.equals(resultEntity.s, rid)) {
                            onIMChatListener lis = getImChatListener();
                            if (lis != null) {
                                lis.onReceivedRemoteMessage(resultEntity);
                            }
                        } else {
                            HTSharedPreferenceManager spm = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext);
                            resultEntity.readstatus = TYHIMChatMessageReadStatus.unread;
                            // The sender id must parse as an int; a non-numeric id throws, and
                            // that message is neither saved nor shown.
                            spm.saveIMChatHistory(resultEntity, Integer.parseInt(resultEntity.s), "", "");
                            HTNotifiaction.getInstance().show(resultEntity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (TextUtils.equals(responseString, "未登录")) {
                    }
                }
                System.out.println("WebSocket Client received message: " + textFrame.text());
            } else if (frame instanceof PongWebSocketFrame) {
                System.out.println("WebSocket Client received pong");
            } else if (frame instanceof CloseWebSocketFrame) {
                System.out.println("WebSocket Client received closing");
                // Closing the channel fires channelInactive, which asks for a reconnect while a
                // user is set.
                ch.close();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // A pending handshake promise is failed so that setupNetty's sync throws. The close
            // then triggers channelInactive.
            cause.printStackTrace();
            if (!handshakeFuture.isDone()) {
                handshakeFuture.setFailure(cause);
            }
            ctx.close();
        }
    }

    /**
     * onReceivedRemoteMessage is called directly from the Netty event-loop thread.
     * onSendMessgeStatus is posted to the main looper.
     */
    public interface onIMChatListener {
        /**
         * 接受到远程发送过来的消息
         *
         * @param entity
         */
        void onReceivedRemoteMessage(TYHIMChatEntity entity);

        /**
         * 发送消息的状态回执
         *
         * @param success
         * @param entity
         */
        void onSendMessgeStatus(boolean success, TYHIMChatEntity entity);
    }

    public onIMChatListener getImChatListener() {
        return mImChatListener;
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns callbacks off.
     */
    public void setImChatListener(onIMChatListener mImChatListener) {
        this.mImChatListener = mImChatListener;
    }
}
