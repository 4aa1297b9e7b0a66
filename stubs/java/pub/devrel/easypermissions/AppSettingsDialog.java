// Stand-in for EasyPermissions (pub.devrel.easypermissions), a modified fork: the served 3.0.0 lacks the
// android.app.Fragment overloads the code calls. A dialog that explains a denied permission and may open
// the app's system settings page.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Fragment mHost;
    private final String mTitle;
    private final String mRationale;
    private final String mPositiveButtonText;
    private final String mNegativeButtonText;

    private AppSettingsDialog(Builder builder) {
        mHost = builder.mHost;
        mTitle = builder.mTitle;
        mRationale = builder.mRationale;
        mPositiveButtonText = builder.mPositiveButtonText;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    /** Shows the dialog; the positive button opens the app's details page in the system settings. */
    public void show() {
        Context context = mHost.getActivity();
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setMessage(mRationale);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            builder.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", mHost.getActivity().getPackageName(), null));
                    mHost.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                }
            });
        }
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            builder.setNegativeButton(mNegativeButtonText, null);
        }
        builder.show();
    }

    public static class Builder {
        private final Fragment mHost;
        private final Context mContext;
        private String mTitle;
        private String mRationale;
        private String mPositiveButtonText;
        private String mNegativeButtonText;

        public Builder(Fragment fragment) {
            mHost = fragment;
            mContext = fragment.getActivity();
        }

        public Builder setTitle(int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setRationale(int rationale) {
            mRationale = mContext.getString(rationale);
            return this;
        }

        /** Null leaves the dialog without a positive button. */
        public Builder setPositiveButton(String text) {
            mPositiveButtonText = text;
            return this;
        }

        public Builder setPositiveButton(int textId) {
            mPositiveButtonText = mContext.getString(textId);
            return this;
        }

        public Builder setNegativeButton(int textId) {
            mNegativeButtonText = mContext.getString(textId);
            return this;
        }

        public AppSettingsDialog build() {
            if (mPositiveButtonText == null && mNegativeButtonText == null) {
                mNegativeButtonText = mContext.getString(android.R.string.cancel);
            }
            return new AppSettingsDialog(this);
        }
    }
}
