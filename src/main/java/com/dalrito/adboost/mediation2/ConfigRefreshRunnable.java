/*
 * Scheduled by SessionManager.scheduleRefresh on its single-thread scheduler to fetch the config
 * again.
 */
package com.dalrito.adboost.mediation2;

class ConfigRefreshRunnable implements Runnable {
    
    final SessionManager manager;

    ConfigRefreshRunnable(SessionManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void run() {
        manager.fetchConfig();
    }
    
}
