/*
 * Binds the shared photo-activity base to ActivityViewModel and adds no behavior of its own.
 */
package cn.fenvatec.app.main;

import com.dalritec.core.media.image.BaseClassPhotoActivity;

import unnamed.ActivityViewModel;

public class ClassPhotoActivity extends BaseClassPhotoActivity<ActivityViewModel> {

}
