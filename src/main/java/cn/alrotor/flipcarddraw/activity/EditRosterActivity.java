/*
 * Edits one roster (a title plus a list of items) in a RecyclerView. The roster is loaded from the
 * database when an "id" extra is passed; otherwise a blank one is created. Each item can get a
 * gallery or camera image, a preset template or a custom gradient, and whole batches of titles or
 * images can be imported. The submit button goes through PermissionHelper to saveSettings, which
 * validates the data, gates more than 20 items on payment status, deletes images no longer
 * referenced, and then inserts or updates the roster. Images for an unsaved roster go into a
 * directory named by a temporary id, which is renamed to the real id after insert.
 */
package cn.alrotor.flipcarddraw.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alrotor.app.alipay.activity.PaymentMethodActivity2;
import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.adapter.RosterItemEditAdapter;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.dialog.BatchImportDialog;
import cn.alrotor.flipcarddraw.dialog.GradientPickerDialog;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import com.hb.dialog.dialog.ContentFragmentDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;

import dialog.CustomDialogFragment;

import app.misc.AppLogger;
import app.misc.ClipboardUtils;
import app.misc.ColorPalette;
import app.misc.ImageStorageManager;
import app.misc.PermissionHelper;
import app.misc.ShareUtils;
import app.util.PaymentStore;
import app.util.PrefsUtil;
import app.util.ToastUtil;
import app.util.TtsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements CustomDialogFragment.ButtonListener so that the buttons of the payment dialog shown
 * by showPaymentDialog call back into onConfirm and onCancel here.
 */
public class EditRosterActivity extends BaseActivity implements CustomDialogFragment.ButtonListener {

   /**
    * Request codes 1001 to 1003 tell image results apart in onActivityResult.
    */
   private static final int REQUEST_PICK_IMAGE = 1001;
   private static final int REQUEST_CAMERA = 1002;
   private static final int REQUEST_MULTIPLE_PICK_IMAGE = 1003;
   /**
    * Camera permission code; onRequestPermissionsResult passes any other code to PermissionHelper.
    */
   private static final int REQUEST_CAMERA_PERMISSION = 2001;

   private CommonTitleView titleView;
   private EditText titleInput;
   private TextView countText;
   private RecyclerView itemRecyclerView;
   private Button addItemButton;
   private Button importButton;
   private RosterItemEditAdapter adapter;
   /**
    * Stays null only until initData, which falls back to a new Roster; an id of 0 marks a roster
    * not yet in the database.
    */
   private Roster roster = null;
   /**
    * This same list instance is handed to the adapter, so every change here must be followed by a
    * notify call to show up on screen.
    */
   private final List<RosterItem> items = new ArrayList<>();
   /**
    * Index of the item whose image is being changed, or -1. It is set on an image tap and read
    * later by picker callbacks and activity results, which recheck it against items.size() because
    * items may have changed in between.
    */
   private int selectedIndex = -1;
   /**
    * Camera output file, kept across startActivityForResult so that onActivityResult can find it;
    * loadCameraImage deletes it.
    */
   private File tempImageFile;
   /** 新建模式下的临时图片存储目录 ID，保存后会替换为真实 ID */
   private long tempRosterId = 0;
   private TtsManager ttsHelper;

   /**
    * Built during field initialization with this activity passed in, before onCreate runs.
    */
   private final PaymentStore paymentChecker = new PaymentStore(this);

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_edit_roster);
      ttsHelper = new TtsManager();
      ttsHelper.init(this);
      // Stored slider progress values (defaults 48 and 34) are converted to TTS rate and pitch by
      // SettingsActivity's helpers.
      int speechRateProgress = PrefsUtil.getInt2("speech_rate_int", 48);
      ttsHelper.setSpeechRate(SettingsActivity.rateFromProgress(speechRateProgress));
      int speechPitchProgress = PrefsUtil.getInt2("speech_pitch_int", 34);
      ttsHelper.setPitch(SettingsActivity.pitchFromProgress(speechPitchProgress));
      // Order matters: listeners need the views and adapter from initViews, and initData notifies
      // the adapter.
      initViews();
      initListeners();
      initData();
   }

   @Override
   protected void onDestroy() {
      // Releases the TTS engine started in onCreate.
      if (ttsHelper != null) {
         ttsHelper.shutdown();
      }
      super.onDestroy();
   }

   private void initViews() {
      AppLogger.logInfo("EditRosterActivity", "initViews: ");
      titleView = findViewById(R.id.common_title_edit_roster);
      titleInput = findViewById(R.id.et_roster_title);
      countText = findViewById(R.id.tv_edit_roster_count);
      itemRecyclerView = findViewById(R.id.rv_roster_items);
      addItemButton = findViewById(R.id.btn_add_item);
      importButton = findViewById(R.id.btn_import);

      // 初始化 RecyclerView
      if (itemRecyclerView != null) {
         itemRecyclerView.setLayoutManager(new LinearLayoutManager(this));
         adapter = new RosterItemEditAdapter(items);
         itemRecyclerView.setAdapter(adapter);
      }
   }

   private void initListeners() {
      AppLogger.logInfo("EditRosterActivity", "initListener: ");
      // Back leaves without saving; submit starts the save flow.
      titleView.setOnCommonTitleBackClickListener(this::finish);
      titleView.setOnCommonTitleTxSubmitClickListener(this::saveWithPaymentCheck);

      // 添加项目按钮
      if (addItemButton != null) {
         addItemButton.setOnClickListener(this::onAddItemClick);
      }

      // 导入按钮
      if (importButton != null) {
         importButton.setOnClickListener(this::onImportClick);
      }

      // 适配器点击监听
      if (adapter != null) {
         // 点击图片区域换图
         adapter.setOnItemImageClickListener(this::onItemImageClick);

         // 长按查看详情
         adapter.setOnItemLongClickListener(new RosterItemEditAdapter.LongClickListener() {
            @Override
            public boolean onLongClick(int position, RosterItem item) {
               showItemDetail(position, item);
               // Returning true consumes the long press.
               return true;
            }
         });

         // 删除按钮
         adapter.setOnItemDeleteClickListener(this::onItemDelete);

         // 内容变化
         adapter.setOnItemContentChangeListener(this::onItemContentChange);
      }
   }

   /**
    * 权限校验通过后保存名单
    */
   private void saveWithPaymentCheck() {
      // saveSettings runs as the callback; the same callback is given in
      // onRequestPermissionsResult so that a save can resume after a permission grant.
      PermissionHelper.requestPermissions(this, () -> {
         saveSettings();
         return;
      });
   }

   private void initData() {
      AppLogger.logInfo("EditRosterActivity", "initData: ");
      // The id arrives as a string; Long.parseLong throws NumberFormatException if it is not
      // numeric.
      String id = getIntent().getStringExtra("id");
      AppLogger.logInfo("EditRosterActivity", "initData: id = " + id);

      if (id != null) {
         roster = DatabaseHelper.getInstance().selectRosterById(Long.parseLong(id));
      }
      AppLogger.logInfo("EditRosterActivity", "initData: roster = " + roster);

      // With no id, or no row for it, a blank roster with id 0 puts the screen into new mode.
      if (roster == null) {
         roster = new Roster();
      }

      // Edit mode is chosen by a nonzero id.
      if (roster != null && roster.getId() != 0) {
         titleView.setTvTitle("修改名单");
         // 设置标题
         titleInput.setText(roster.getTitle());
         // 加载项目
         List<RosterItem> itemList = roster.getItemList();
         // A stored roster with an empty item list leaves items empty, and the count shows 0.
         if (itemList != null && !itemList.isEmpty()) {
            items.clear();
            items.addAll(itemList);
         }
         adapter.notifyDataSetChanged();
         updateCount(itemCount());
      } else {
         titleView.setTvTitle("新增名单");
         // 新建模式：添加一个空项目
         items.add(new RosterItem());
         adapter.notifyDataSetChanged();
         updateCount(itemCount());
      }
   }

   // ==================== UI 事件处理 ====================

   private void onAddItemClick(View v) {
      addItem();
   }

   private void onImportClick(View v) {
      showBatchImportDialog();
   }

   private void onItemImageClick(int position, RosterItem item) {
      selectedIndex = position;
      showImagePicker();
   }

   private void onItemDelete(int position, RosterItem item) {
      // At least one item is always kept: with a single row, delete only shows a toast.
      if (items.size() > 1) {
         items.remove(position);
         adapter.notifyDataSetChanged();
         updateCount(items.size());
      } else {
         ToastUtil.showStyledToast("至少保留一个选项");
      }
   }

   private void onItemContentChange(int position, RosterItem item) {
      updateCount(itemCount());
   }

   // ==================== 项目操作 ====================

   private void addItem() {
      RosterItem item = new RosterItem();
      items.add(item);
      // Only the appended row is notified, not a full refresh.
      adapter.notifyItemInserted(items.size() - 1);
      // 滚动到新项目
      itemRecyclerView.scrollToPosition(items.size() - 1);
      updateCount(itemCount());
   }

   private void importTitles(List<String> titles) {
      if (titles == null || titles.isEmpty()) {
         return;
      }

      // 如果当前只有一个空项目，清空它
      if (items.size() == 1 && StringUtils.isEmpty(items.get(0).getTitle())) {
         items.clear();
      }

      // 添加导入的项目
      for (String title : titles) {
         RosterItem item = new RosterItem();
         item.setTitle(title);
         items.add(item);
      }

      adapter.notifyDataSetChanged();
      updateCount(itemCount());

      ToastUtil.showStyledToast("成功导入 " + titles.size() + " 个选项");

      // 滚动到最后一项
      if (!items.isEmpty()) {
         itemRecyclerView.scrollToPosition(items.size() - 1);
      }
   }

   private void updateCount(int count) { // 更新选项数量
      if (countText != null) {
         // Fills the count into a formatted string resource.
         String countStr = getResources().getString(R.string.roster_item_count, count);
         countText.setText(countStr);
      }
   }

   private int itemCount() { // 获取项目数量
      return items.size();
   }

   // ==================== 图片选择 ====================

   private void showImagePicker() {//显示图片选择器 GradientPickerDialog
      // 获取当前选中项目的样式
      int currentTemplateId = 0;
      int currentStartColor = 0;
      int currentEndColor = 0;
      if (selectedIndex >= 0 && selectedIndex < items.size()) {
         RosterItem item = items.get(selectedIndex);
         currentTemplateId = item.getTemplateId();
         currentStartColor = item.getCustomColor();
         currentEndColor = item.getCustomEndColor();
      }

      GradientPickerDialog dialog = GradientPickerDialog.newInstance(currentTemplateId, currentStartColor, currentEndColor);
      // Template, gradient and custom image exclude one another: each confirm callback clears the
      // other two choices before applying its own.
      dialog.setOnGradientPickListener(new GradientPickerDialog.OnGradientPickListener() {
         @Override
         public void onNoGradient() { // 拍照
            requestCameraAccess();
         }

         @Override
         public void onPresetConfirmed(int templateId) { // 模板id
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
               RosterItem item = items.get(selectedIndex);
               // 上传自定义图片，会清空样式；上传样式，会清空自定义imagePath
               // 清除自定义图片
               item.setImagePath(null);
               item.setTemplateId(templateId);
               // 清除自定义颜色
               item.setCustomColor(0);
               item.setCustomEndColor(0);
               // Refreshes only the edited row.
               adapter.notifyItemChanged(selectedIndex);
            }
         }
         @Override
         public void onGradientConfirmed(int startColor, int endColor) { // 渐变开始色，渐变结束色
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
               RosterItem item = items.get(selectedIndex);
               // 清除自定义图片
               item.setImagePath(null);
               // 清除模板ID
               item.setTemplateId(0);
               // 设置自定义颜色（调用 setCustomGradient 方法）
               item.setCustomGradient(startColor, endColor);
               adapter.notifyItemChanged(selectedIndex);
            }
         }
         @Override
         public void onCancel() { // 从相册选择图片
            pickImage();
         }
      });
      dialog.show(getSupportFragmentManager(), "ImagePickerDialog");
   }

   private void requestCameraAccess() {
      // If the permission is granted the camera opens now; if a rationale should be shown the
      // dialog explains first; otherwise the permission is requested directly.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED) {
         launchCamera();
      } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
         showCameraRationaleDialog();
      } else {
         ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
      }
   }

   private void showCameraRationaleDialog() {
      new AlertDialog.Builder(this)
         .setTitle("需要相机权限")
         .setMessage("拍照功能需要访问您的相机，请授予相机权限")
         .setPositiveButton("授权", (d, which) -> requestCameraPermission(d, which))
         .setNegativeButton("取消", null)
         .show();
   }

   /**
    * The dialog parameters are unused; the signature matches the button listener.
    */
   private void requestCameraPermission(DialogInterface dialog, int which) {
      ActivityCompat.requestPermissions(EditRosterActivity.this,
         new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
   }

   private void showCameraSettingsDialog() {
      new AlertDialog.Builder(this)
         .setTitle("需要相机权限")
         .setMessage("拍照功能需要相机权限，请在设置中手动开启")
         .setPositiveButton("去设置", (d, which) -> openAppSettings(d, which))
         .setNegativeButton("取消", null)
         .show();
   }

   /**
    * Confirm button of the payment dialog opens the payment screen; onCancel below does nothing.
    */
   @Override
   public void onConfirm(View view, int which) {
      // 跳转到支付页面
      startActivity(new Intent(this, PaymentMethodActivity2.class));
   }

   @Override
   public void onCancel(View view, int which) {
   }

   /**
    * 显示批量导入对话框
    */
   private void showBatchImportDialog() {
      BatchImportDialog dialog = BatchImportDialog.newInstance();
      // The dialog's cancel path switches to importing images instead of titles.
      dialog.setOnBatchImportListener(new BatchImportDialog.OnBatchImportListener() {
         @Override
         public void onImport(List<String> titles) {
            importTitles(titles);
         }

         @Override
         public void onCancel() {
            // 打开图片导入选择
            pickMultipleImages();
         }
      });
      dialog.show(getSupportFragmentManager(), "BatchImportDialog");
   }

   private void openAppSettings(DialogInterface dialog, int which) {
      Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // A "package:" URI opens this app's details page in system settings.
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivity(intent);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // When denied and no rationale is to be shown (for example the user chose not to be asked
      // again), only settings can grant it, so the settings dialog opens; otherwise a toast is
      // shown.
      if (requestCode == REQUEST_CAMERA_PERMISSION) {
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
         } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
               showCameraSettingsDialog();
            } else {
               ToastUtil.showStyledToast("需要相机权限才能拍照");
            }
         }
      } else {
         // Other request codes are left to PermissionHelper, with saveSettings as the callback to
         // run once permission is granted.
         PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, () -> {
            saveSettings();
            return;
         });
      }
   }

   private void launchCamera() {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // resolveActivity returns null when no app can take a picture.
      if (intent.resolveActivity(getPackageManager()) != null) {
         try {
            tempImageFile = ImageStorageManager.createTempPhotoFile(this);
            Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
               ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempImageFile)
               : Uri.fromFile(tempImageFile);
            // With EXTRA_OUTPUT the camera writes the photo into tempImageFile instead of
            // returning it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA);
         } catch (IOException e) {
            AppLogger.logError("EditRosterActivity", "Create temp file failed", e);
            ToastUtil.showStyledToast("无法创建临时文件");
         }
      } else {
         ToastUtil.showStyledToast("未找到相机应用");
      }
   }

   private void pickImage() {
      // Single image for the selected item; the result returns under REQUEST_PICK_IMAGE.
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      startActivityForResult(intent, REQUEST_PICK_IMAGE);
   }

   private void pickMultipleImages() {
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
      // Lets the user choose several images; they then come back in ClipData.
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_MULTIPLE_PICK_IMAGE);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Canceled or failed results are ignored.
      if (resultCode != RESULT_OK) return;

      if (requestCode == REQUEST_PICK_IMAGE && data != null) {
         Uri uri = data.getData();
         if (uri != null) loadPickedImage(uri);
      } else if (requestCode == REQUEST_CAMERA && tempImageFile != null && tempImageFile.exists()) {
         // 拍照返回，加载相机图片
         loadCameraImage(tempImageFile);
      } else if (requestCode == REQUEST_MULTIPLE_PICK_IMAGE && data != null) {
         // 批量导入图片
         importImages(data);
      }
   }

   /**
    * 批量导入图片到名单
    */
   private void importImages(Intent data) {
      List<Uri> uris = new ArrayList<>();
      // A multiple selection arrives in ClipData, while a single one may only set getData, so both
      // are checked.
      ClipData clipData = data.getClipData();
      if (clipData != null) {
         for (int i = 0; i < clipData.getItemCount(); i++) {
            Uri uri = clipData.getItemAt(i).getUri();
            if (uri != null) uris.add(uri);
         }
      } else {
         Uri uri = data.getData();
         if (uri != null) uris.add(uri);
      }

      if (uris.isEmpty()) {
         ToastUtil.showStyledToast("未选择图片");
         return;
      }

      // 如果当前只有一个空项目，清空它
      if (items.size() == 1 && StringUtils.isEmpty(items.get(0).getTitle())) {
         items.clear();
      }

      // Resolved once so every image of the batch lands in one directory; in new mode this creates
      // tempRosterId.
      long rosterId = resolveImageDirId();
      int successCount = 0;
      for (int i = 0; i < uris.size(); i++) {
         Uri uri = uris.get(i);
         try {
            String fileName = getDisplayName(uri);
            // Decodes the full bitmap, which is recycled after saving whether or not a path came
            // back.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (bitmap != null) {
               String imagePath = ImageStorageManager.saveRosterImage(this, bitmap, rosterId);
               if (imagePath != null) {
                  RosterItem item = new RosterItem();
                  // The title is the file name without its extension, for example "cat.jpg"
                  // becomes "cat".
                  item.setTitle(fileName);
                  item.setImagePath(imagePath);
                  items.add(item);
                  successCount++;
               }
               bitmap.recycle();
            }
         } catch (IOException e) {
            AppLogger.logError("EditRosterActivity", "Load image failed: " + uri, e);
         }
      }

      if (successCount > 0) {
         adapter.notifyDataSetChanged();
         updateCount(itemCount());
         ToastUtil.showStyledToast("成功导入 " + successCount + " 张图片");
         // 滚动到最后一项
         if (!items.isEmpty()) {
            itemRecyclerView.scrollToPosition(items.size() - 1);
         }
      } else {
         ToastUtil.showStyledToast("导入图片失败");
      }
   }

   private String getDisplayName(Uri uri) {
      // Fallback title used when the query fails or returns no row.
      String fileName = "图片";
      try {
         String[] projection = {OpenableColumns.DISPLAY_NAME};
         Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
         if (cursor != null) {
            try {
               if (cursor.moveToFirst()) {
                  int idx = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                  fileName = cursor.getString(idx);
               }
            } finally {
               cursor.close();
            }
         }
      } catch (Exception e) {
         AppLogger.logError("EditRosterActivity", "Get file name failed", e);
      }
      // 去掉文件后缀
      if (fileName.contains(".")) {
         fileName = fileName.substring(0, fileName.lastIndexOf("."));
      }
      return fileName;
   }

   private void loadPickedImage(Uri uri) {
      // Does nothing when no valid item is selected.
      if (selectedIndex >= 0 && selectedIndex < items.size()) {
         try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (bitmap != null) {
               String imagePath = ImageStorageManager.saveRosterImage(this, bitmap, resolveImageDirId());
               if (imagePath != null) {
                  RosterItem item = items.get(selectedIndex);
                  item.setImagePath(imagePath);
                  // Setting an image clears the template; the custom colors are left as they are.
                  item.setTemplateId(0);
                  adapter.notifyItemChanged(selectedIndex);
               }
               bitmap.recycle();
            }
         } catch (IOException e) {
            AppLogger.logError("EditRosterActivity", "Load image failed", e);
            ToastUtil.showStyledToast("加载图片失败");
         }
      }
   }

   private void loadCameraImage(File imageFile) {
      if (selectedIndex >= 0 && selectedIndex < items.size()) {
         try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
               Uri.fromFile(imageFile));
            if (bitmap != null) {
               String imagePath = ImageStorageManager.saveRosterImage(this, bitmap, resolveImageDirId());
               if (imagePath != null) {
                  RosterItem item = items.get(selectedIndex);
                  item.setImagePath(imagePath);
                  item.setTemplateId(0);
                  adapter.notifyItemChanged(selectedIndex);
               }
               bitmap.recycle();
            }
         } catch (IOException e) {
            AppLogger.logError("EditRosterActivity", "Load camera image failed", e);
            ToastUtil.showStyledToast("加载照片失败");
         } finally {
            // The temp photo is removed once it has been copied, and on failure too.
            if (imageFile.exists()) imageFile.delete();
         }
      }
   }

   /**
    * 保存选项设置到 DB
    */
   private void saveSettings() {
      // After initData roster is never null, so this guard always passes here.
      if (roster != null) {
         // 验证标题
         String title = StringUtils.trim(titleInput.getText().toString());
         if (StringUtils.isEmpty(title)) {
            ToastUtil.showStyledToast("请输入名单标题");
            return;
         }

         // 验证选项
         if (items.isEmpty()) {
            ToastUtil.showStyledToast("请至少添加一个选项");
            return;
         }

         // 校验每个选项名称均已填写
         List<RosterItem> validItems = new ArrayList<>();
         // The first blank item stops the save and is reported by its 1-based position, for
         // example a blank third item gives "第3个...". Trimmed titles are written back into the
         // items.
         for (int i = 0; i < items.size(); i++) {
            RosterItem item = items.get(i);
            String itemTitle = StringUtils.trim(item.getTitle());
            if (StringUtils.isEmpty(itemTitle)) {
               ToastUtil.showStyledToast("第" + (i + 1) + "个选项名称未填写，请输入内容或删除该选项");
               return;
            }
            item.setTitle(itemTitle);
            validItems.add(item);
         }

         // 如果条目数量>20 且未有效付费，弹出支付对话框
         if (validItems.size() > 20) {
            PaymentStore.PaymentStatus paymentStatus = paymentChecker.getPaymentStatus();
            if (paymentStatus != PaymentStore.PaymentStatus.VALID) {
               if (paymentStatus == PaymentStore.PaymentStatus.NEVER_PAID) {
                  showPaymentDialog("支付提示",
                     "名单内选项总数量小于或等于20可以免费使用，总数量大于20是收费功能。\n" +
                     "只需支付10元，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
               } else if (paymentStatus == PaymentStore.PaymentStatus.EXPIRED) {
                  showPaymentDialog("收费功能过期提示",
                     "名单内选项总数量小于或等于20可以免费使用，总数量大于20是收费功能。\n" +
                     "当前收费功能已过期（已满一年），只需支付10元即可续费，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
               }
               return;
            }
         }

         // 保存数据
         roster.setTitle(title);
         roster.setItemList(validItems);

         // 清理未使用的图片（比较旧项目列表 vs 新项目列表）
         cleanupUnusedImages(roster.getId(), validItems);

         long currentTime = System.currentTimeMillis();
         // A nonzero id updates the existing row; otherwise a new row is inserted and its id is
         // stored back on the roster.
         if (roster.getId() != 0) {
            roster.setUpdateTime(currentTime);
            DatabaseHelper.getInstance().updateRosterById(roster);

            // 通知名单列表刷新
            LiveEventBus.get("update_roster").post(true);
         } else {
            roster.setCreateTime(currentTime);
            roster.setUpdateTime(currentTime);
            long newId = DatabaseHelper.getInstance().insertRoster(roster);
            roster.setId(newId);

            // 新建模式：更新图片目录名称为真实 ID
            if (tempRosterId != 0 && tempRosterId != newId && hasImagePaths(validItems)) {
               ImageStorageManager.renameRosterImageDir(this, tempRosterId, newId);
               updateImagePaths(validItems, tempRosterId, newId);
               // 保存更新后的图片路径到数据库
               roster.setItemList(validItems);
               DatabaseHelper.getInstance().updateRosterById(roster);
               AppLogger.logInfo("EditRosterActivity", "saveSettings: renamed image dir from "
                  + tempRosterId + " to " + newId);
            }
         }

         // RESULT_OK tells the caller that something was saved.
         setResult(RESULT_OK, new Intent());
         finish();
      }
   }

   /**
    * 获取用于图片存储目录的 ID
    * - 修改模式：使用 roster.getId()（真实数据库 ID）
    * - 新建模式：使用 tempRosterId（临时 ID），保存后会更新为真实 ID
    */
   private long resolveImageDirId() {
      // Edit mode uses the real database id as the directory.
      if (roster != null && roster.getId() != 0) {
         return roster.getId();
      }
      // 新建模式，使用临时 ID
      if (tempRosterId == 0) {
         // A timestamp is chosen once and reused for the rest of the session, so all images of an
         // unsaved roster share one directory.
         tempRosterId = System.currentTimeMillis();
      }
      return tempRosterId;
   }

   /**
    * 检查项目列表中是否有本地图片路径
    */
   private boolean hasImagePaths(List<RosterItem> items) {
      for (RosterItem item : items) {
         if (item.getImagePath() != null && !item.getImagePath().isEmpty()) {
            return true;
         }
      }
      return false;
   }

   /**
    * 更新项目列表中的图片路径（将旧目录 ID 替换为新 ID）
    */
   private void updateImagePaths(List<RosterItem> items, long oldId, long newId) {
      // The slashes make only a whole directory segment match; for example with old 5 and new 9,
      // "/r/5/a.png" becomes "/r/9/a.png", while "/r/15/a.png" is untouched. replace changes every
      // occurrence in the path.
      String oldPrefix = "/" + oldId + "/";
      String newPrefix = "/" + newId + "/";
      for (RosterItem item : items) {
         String path = item.getImagePath();
         if (path != null && path.contains(oldPrefix)) {
            String newPath = path.replace(oldPrefix, newPrefix);
            item.setImagePath(newPath);
            AppLogger.logInfo("EditRosterActivity", "updateImagePaths: " + path + " -> " + newPath);
         }
      }
   }

   private void showPaymentDialog(String title, String message) {
      // Back press and outside touches are blocked, so the user must pick a button; confirm routes
      // to onConfirm.
      CustomDialogFragment.newBuilder()
         .setButtonMode(1)
         .setTitle(title)
         .setContent(message)
         .setConfirmText("立即支付")
         .setCancelText("取消")
         .setPreventBackPress(true)
         .setDismissOnTouchOutside(false)
         .show(EditRosterActivity.this);
   }

   private void showItemDetail(int position, RosterItem item) {
      // Colors default to 0. A template takes precedence over a custom gradient, which takes
      // precedence over a single color (the end color then stays 0).
      int startColor = 0;
      int endColor = 0;
      if (item.hasTemplate()) {
         int[] grad = ColorPalette.getPair(item.getTemplateId());
         // If getPair returns null, both colors stay 0.
         if (grad != null) { startColor = grad[0]; endColor = grad[1]; }
      } else if (item.hasCustomGradient()) {
         startColor = item.getCustomColor();
         endColor = item.getCustomEndColor();
      } else if (item.hasCustomColor()) {
         startColor = item.getCustomColor();
      }
      new ContentFragmentDialog()
         .setContent(item.getTitle())   // 内容
         .setImagePath(item.getImagePath())   // 本地图
         .setGradientColors(startColor, endColor) // 渐变色
         .setOnCopyClickListener(new ContentFragmentDialog.OnCopyClickListener() {
            @Override
            public void onCopyClick(View v) {
               // Copy, share and speak all skip an empty title.
               if (StringUtils.isNotEmpty(item.getTitle())) {
                  ClipboardUtils.copyToClipboard(item.getTitle());
                  ToastUtil.showStyledToast("复制成功");
               }
            }
         })
         .setOnShareClickListener(new ContentFragmentDialog.OnShareClickListener() {
            @Override
            public void onShareClick(View v) {
               if (StringUtils.isNotEmpty(item.getTitle())) {
                  ShareUtils.shareText(EditRosterActivity.this, item.getTitle());
               }
            }
         })
         .setOnSpeakClickListener(new ContentFragmentDialog.OnSpeakClickListener() {
            @Override
            public void onSpeakClick(View v) {
               if (StringUtils.isNotEmpty(item.getTitle()) && ttsHelper != null) {
                  // speakFlush is called with the title each time the speak button is pressed.
                  ttsHelper.speakFlush(item.getTitle());
               }
            }
         })
         .show(getSupportFragmentManager(), "content");
   }

   /**
    * 删除旧名单中存在、但新项目列表中已不再使用的图片
    */
   private void cleanupUnusedImages(long rosterId, List<RosterItem> newItems) {
      // A roster never saved has no stored images to compare against.
      if (rosterId == 0) return;
      try {
         // Reads the stored version of the roster, which still has the old paths, before the
         // caller overwrites it.
         Roster oldRoster = DatabaseHelper.getInstance().selectRosterById(rosterId);
         if (oldRoster == null || oldRoster.getItemList() == null) return;

         // 收集旧项目中的所有图片路径
         Set<String> oldImagePaths = new HashSet<>();
         for (RosterItem item : oldRoster.getItemList()) {
            if (item.getImagePath() != null && !item.getImagePath().isEmpty()) {
               oldImagePaths.add(item.getImagePath());
            }
         }

         // 收集新项目中的所有图片路径
         Set<String> newImagePaths = new HashSet<>();
         for (RosterItem item : newItems) {
            if (item.getImagePath() != null && !item.getImagePath().isEmpty()) {
               newImagePaths.add(item.getImagePath());
            }
         }

         // 删除不再使用的图片（存在于旧列表但不存在于新列表）
         oldImagePaths.removeAll(newImagePaths);
         for (String path : oldImagePaths) {
            ImageStorageManager.deleteImage(path);
            AppLogger.logInfo("EditRosterActivity", "cleanupUnusedImages: deleted " + path);
         }

         if (!oldImagePaths.isEmpty()) {
            AppLogger.logInfo("EditRosterActivity", "cleanupUnusedImages: cleaned up "
               + oldImagePaths.size() + " unused images");
         }
      } catch (Exception e) {
         AppLogger.logError("EditRosterActivity", "cleanupUnusedImages failed", e);
      }
   }
}
