/*
 * Receives the object summaries produced by a storage listing call.
 */
package unnamed;

import com.alibaba.sdk.android.oss.model.OSSObjectSummary;

import java.util.List;

public interface OssListCallback {
    void onObjectsListed(List<OSSObjectSummary> objects);
}
