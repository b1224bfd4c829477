/*
 * Callbacks that RefreshManager sends around each refresh of the work database.
 */
package bravevex.lonicerabook.refresh;

public interface RefreshListener {

    void onRefresh();

    void onRefreshing();

    void onRefreshed();
}
