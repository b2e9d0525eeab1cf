/*
 * Persists m records in a u database held in store; save inserts when nothing exists under the
 * record's id, otherwise writes only if no equal record is present. createStore, loadAll and save
 * catch any Throwable, giving null or a silent no-op instead of an exception.
 */
package unnamed;

import android.content.Context;

import com.amap.api.services.a.m;
import com.amap.api.services.a.s;
import com.amap.api.services.a.u;

import java.util.List;

/**
 * 记录点的数据库存储
 */
public class RecordStore {

    /**
     * 记录点 存储箱
     */
    public u store;

    public Context context;

    public RecordStore(Context context, boolean writran) {
        this.context = context;
        // Left null if creation fails; save retries creation, while loadAll's call on a null store
        // is caught and yields null.
        store = createStore(context, writran);
    }

    /**
     * 创建数据库存储，失败时返回 null
     */
    public final u createStore(Context context, boolean writran) {
        u storetmp = null;
        try {
            storetmp = new u(context, u.c(sw2.class));
        } catch (Throwable e) {
            // When writran is true the failure is not reported through s.o.
            if(!writran) {
                s.o(e, "sd", "gdb");
            }
        }
        return storetmp;
    }

    /**
     * 加载所有记录点
     */
    public List<m> loadAll() {
        List<m> mList = null;
        try {
            String key = m.k();
            mList = store.h(key, m.class, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 保存点位
     */
    public void save(final m markerRecord){
        if(markerRecord == null) {
            return;
        }
        try {
            if(store == null) {
                store = createStore(context, false);
            }
            // Existing records are looked up by the id derived from a().
            String  id = m.b(markerRecord.a());
            //按 id 查询已有的记录点
            List<m> list = store.g(id, m.class);
            //如果本来这个 容器里面就没有值 没有那就直接放
            if(list == null || list.size() == 0) {
                store.j(markerRecord);
            } else {
                //判断这个点位是否已经存在，不存在时才写入
                if(isUnique(list, markerRecord)) {
                    store.m(id, markerRecord);
                }
            }
        } catch (Throwable e) {
            s.o(e, "sd", "it");
        }
    }

    /**
     * 判断是否这个点描述的 是否已经存在这个个容器里面了
     */
    public final boolean isUnique(List<m> markerRecordList, m markerRecord) {
        // Matching uses equals; an empty list counts as unique.
        for(m record:markerRecordList){
            if(record.equals(markerRecord)){
                return false;
            }
        }
        return true;
    }

}
