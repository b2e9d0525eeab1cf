package cn.fenvatec.app.workstation.outpatient

/**
 * Order states with their integer codes 1 to 4.
 */
enum class OrderState(val state: Int) {
    UN_RECEIVE(1),  //未接单
    RECEIVE(2),     //已接单
    FINISH(3),      //已完成
    CLOSE(4);       //已关单
}
