// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game.interf;

/**
 * 退出回调
 */
public interface SGExitCallbackInf {

    /**
     * The channel has no exit view of its own; the game shows its own exit dialog.
     */
    void onNo3rdExiterProvide();
}
