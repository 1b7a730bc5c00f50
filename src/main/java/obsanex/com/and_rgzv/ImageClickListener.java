/*
 * Opens FullImageActivity when a thumbnail is tapped, passing the image URL, the task's id and the
 * report title from ShowAnswersActivity.getReportTitle as intent extras.
 */
package obsanex.com.and_rgzv;

import android.content.Intent;
import android.view.View;

class ImageClickListener implements View.OnClickListener {
    /**
     * Reads the activity, URL and id from the task each time the view is clicked.
     */
    final ImageLoadTask task;

    ImageClickListener(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(task.activity, FullImageActivity.class);
        intent.putExtra("imageUrl", task.imgUrl);
        intent.putExtra("id", task.id);
        intent.putExtra("title", ShowAnswersActivity.getReportTitle(task.activity));
        task.activity.startActivity(intent);
    }
}
