package unnamed;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.WalkRouteResult;

/**
 * Route search callbacks, one per travel mode: bus, drive, walk and ride. Each receives its result
 * together with an error code.
 */
public interface RouteSearchListener {
    /**
     * 公交方案查询的结果回调接口.
     *
     * @param busRouteResult 公交查询的结果.
     * @param errorCode      错误码.
     */
    void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode);

    /**
     * 驾车路径规划结果结果回调.
     *
     * @param result    驾车方案查询的结果.
     * @param errorCode 错误码.
     */
    void onDriveRouteSearched(DriveRouteResult result, int errorCode);

    /**
     * 步行路径规划的结果结果回调接口.
     *
     * @param walkRouteResult 步行方案查询的结果.
     * @param errorCode       错误码.
     */
    void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode);

    /**
     * 骑行路径规划的结果回调.
     *
     * @param rideRouteResult 骑行查询的结果.
     * @param errorCode       错误码.
     */
    void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode);
}
