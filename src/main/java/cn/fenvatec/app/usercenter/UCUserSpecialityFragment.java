/*
 * Speciality editor: saves under type "adept" and requires 10 to 2000 characters after trimming.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.fenvatec.app.R;

public class UCUserSpecialityFragment extends UCUserSSFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.user_speciality_title);
    }

    @Override
    public String getInfoType() {
        return "adept";
    }

    @Override
    public int getMaxLength() {
        return 2000;
    }

    @Override
    public int getMinLength() {
        return 10;
    }
}
