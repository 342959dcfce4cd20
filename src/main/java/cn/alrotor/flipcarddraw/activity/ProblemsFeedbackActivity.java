/*
 * Collects feedback text and up to four images and posts them to the server. Picked images are
 * copied into the cache directory and their paths kept in images, from which the adapter is
 * refreshed after every change. submit checks the text, snapshots the path list and runs send on
 * an IO thread, handling the HTTP status back on the main thread; the pending send is disposed in
 * onDestroy so its result never reaches a destroyed activity.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceInfo;
import app.util.IoUtils;
import app.util.ServerUrls;
import app.util.ToastUtil;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.adapter.FeedbackImageAdapter;
import cn.alrotor.flipcarddraw.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：文字加最多 4 张图片，发送到服务器
 */
public class ProblemsFeedbackActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the image picker's reply.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Holds the picked image paths; the adapter is handed this list through setImages after each
     * change.
     */
    private final List<String> images = new ArrayList<>();
    private FeedbackImageAdapter imageAdapter;
    private EditText contentEdit;
    /**
     * Subscription of the running send, kept so onDestroy can dispose it.
     */
    private Disposable sending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems_feedback);
        CommonTitleView titleView = findViewById(R.id.titleView);
        titleView.setOnCommonTitleBackClickListener(this::finish);
        titleView.setOnCommonTitleTxSubmitClickListener(this::submit);
        contentEdit = findViewById(R.id.et_feedback);

        RecyclerView imageList = findViewById(R.id.rv_images);
        imageList.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new FeedbackImageAdapter(new ArrayList<>());
        imageAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The ADD_PLACEHOLDER item is the add tile; only that item opens the picker, while
            // taps on image items do nothing.
            if ("ADD_PLACEHOLDER".equals(imageAdapter.getItem(position))) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        imageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            images.remove(position);
            imageAdapter.setImages(images);
        });
        imageList.setAdapter(imageAdapter);
        imageAdapter.setImages(images);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Uri, adds nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            // The limit of four is checked here, after the copy, so at most four paths are ever
            // stored.
            if (path != null && images.size() < 4) {
                images.add(path);
                imageAdapter.setImages(images);
            }
        }
    }

    /**
     * 选中的图片复制到缓存目录，适配器按文件路径显示
     */
    private String copyToCache(Uri uri) {
        // Both streams start as null so closeAll in finally also works when the failure comes
        // before either is opened.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The current time in milliseconds names the file, and the .jpg extension is fixed
            // whatever format was picked.
            File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            IoUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including a null stream from the resolver that makes copy throw, shows
            // a toast and returns null, so the pick is ignored.
            ToastUtil.showShortToast("图片读取失败");
            return null;
        } finally {
            IoUtils.closeAll(in, out);
        }
    }

    private void submit() {
        // Trimmed so input of only whitespace counts as empty.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast("请输入反馈内容");
            return;
        }
        // Snapshot of the paths, so images removed or added during the send do not change the
        // request.
        final List<String> paths = new ArrayList<>(images);
        showLoading();
        // send blocks on file and network IO, so it runs on the IO scheduler and only its result
        // comes back to the main thread.
        sending = Observable.fromCallable(() -> send(content, paths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    hideLoading();
                    // Only status 200 counts as success; any other code, such as 500, keeps the
                    // page open with a retry message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        ToastUtil.showShortToast("反馈提交成功，感谢您的反馈");
                        finish();
                    } else {
                        ToastUtil.showShortToast("反馈提交失败，请稍后重试");
                    }
                }, e -> {
                    // Exceptions from reading images, encoding or connecting all land here.
                    hideLoading();
                    ToastUtil.showShortToast("反馈提交失败，请检查网络连接");
                });
    }

    /**
     * 表单提交：androidId、content，以及每张图片一个 Base64 编码的 images 字段
     */
    private static int send(String content, List<String> paths) throws Exception {
        HttpURLConnection con = null;
        try {
            StringBuilder body = new StringBuilder();
            // The form fields are URL-encoded as UTF-8, and each image becomes one more images
            // field holding its Base64 text.
            body.append("androidId=").append(URLEncoder.encode(DeviceInfo.getDeviceId(), "UTF-8"));
            body.append("&content=").append(URLEncoder.encode(content, "UTF-8"));
            for (String path : paths) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (FileInputStream in = new FileInputStream(path)) {
                    IoUtils.copy(in, bytes);
                }
                // NO_WRAP keeps the Base64 text on one line; URL-encoding then turns its +, / and
                // = into percent escapes.
                String image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
                body.append("&images=").append(URLEncoder.encode(image, "UTF-8"));
            }
            // ServerUrls.resolve swaps the scheme and host when the flipcarddraw.server property
            // is set, and otherwise keeps the address as written.
            con = (HttpURLConnection) new URL(ServerUrls.resolve("https://pay.example/flipcarddraw/app/feedback/insert")).openConnection();
            con.setRequestMethod("POST");
            // Ten-second limits apply to connecting and to each read; going over them throws,
            // which reaches the error branch in submit.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // writeBytes writes only the low byte of each char, which loses nothing because the
            // URL-encoded body is pure ASCII.
            dos.writeBytes(body.toString());
            dos.flush();
            dos.close();
            // getResponseCode sends the request if needed and returns the status, so error
            // statuses come back as numbers rather than exceptions.
            return con.getResponseCode();
        } finally {
            // Disconnecting in finally frees the connection on success and on failure alike.
            IoUtils.closeAll(con);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sending is null if submit never ran; disposing drops a pending result so neither
        // callback runs after destruction.
        if (sending != null) {
            sending.dispose();
        }
    }
}
