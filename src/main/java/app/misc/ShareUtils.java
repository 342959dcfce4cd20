/*
 * Keeps a static list of live activities in creation order, fed by onActivityCreate and
 * onActivityDestroy, so dismissLoading can reach the newest one and hide its loading. The rest
 * builds plain text for sharing: a roster as its title followed by one line per item, a record as
 * labelled lines; shareText hands the text to the system chooser.
 */
package app.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.entity.Record;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享与页面栈工具：记录打开中的页面，分享文本，以及把名单和记录写成文本。
 */
public class ShareUtils {

    /**
     * The last element is treated as the current screen, so every activity has to be added on
     * create and removed on destroy for dismissLoading to pick the right one.
     */
    private static final List<Activity> openActivities = new ArrayList<>();

    public static void onActivityCreate(Activity activity) {
        openActivities.add(activity);
    }

    public static void onActivityDestroy(Activity activity) {
        openActivities.remove(activity);
    }

    /**
     * 隐藏当前页面（最后打开的页面）的 Loading
     */
    public static void dismissLoading() {
        if (openActivities.isEmpty()) {
            return;
        }
        // The most recently created live activity is taken as the top one: with A then B opened
        // and B destroyed, A is picked.
        Activity current = openActivities.get(openActivities.size() - 1);
        if (current instanceof BaseActivity) {
            ((BaseActivity) current).hideLoading();
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享");
        // A non-activity context has no task to start into, so the chooser needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * 名单：标题一行，之后每个选项一行
     */
    public static String buildShareText(Roster roster) {
        StringBuilder sb = new StringBuilder();
        // Null titles become empty strings: a roster titled "A" with items "x" and null yields
        // "A\nx\n".
        sb.append(roster.getTitle() == null ? "" : roster.getTitle());
        if (roster.getItemList() != null) {
            for (RosterItem item : roster.getItemList()) {
                sb.append("\n").append(item.getTitle() == null ? "" : item.getTitle());
            }
        }
        return sb.toString();
    }

    public static String buildShareText(Record record) {
        return formatRecord(record);
    }

    /**
     * 记录的全部内容，与本次结果页的格式相同，有备注时附在最后
     */
    public static String formatRecord(Record record) {
        StringBuilder sb = new StringBuilder();
        sb.append("时间: ").append(trim(record.getDate())).append("\n");
        // A blank label falls back to a number from the zero-based index, so index 2 gives 名单3.
        if (record.getNameListLabel() != null && !record.getNameListLabel().trim().isEmpty()) {
            sb.append("名单名称: ").append(record.getNameListLabel().trim()).append("\n");
        } else {
            sb.append("名单名称: 名单").append(record.getNameListIndex() + 1).append("\n");
        }
        sb.append("卡片总数量: ").append(record.getTotalAmount()).append("\n");
        sb.append("所有已翻开的卡片数量: ").append(record.getAllGeneratedAmount()).append("\n");
        sb.append("剩余未翻开的卡片数量: ").append(record.getRemainingAmount()).append("\n");
        sb.append("所有已翻开的卡片内容: ").append(trim(record.getAllGeneratedNames())).append("\n");
        sb.append("本次翻开的卡片内容: ").append(trim(record.getThisTimeGeneratedSingleName()));
        // A null or empty remark adds nothing, so such a record ends on the this-time line with no
        // trailing newline.
        if (record.getRemark() != null && !record.getRemark().isEmpty()) {
            sb.append("\n备注: ").append(record.getRemark());
        }
        return sb.toString();
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
