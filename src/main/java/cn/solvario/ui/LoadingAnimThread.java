package cn.solvario.ui;

class LoadingAnimThread extends Thread {
    final Loading loading;

    LoadingAnimThread(Loading loading) {
        this.loading = loading;
    }

    @Override
    public void run() {
        int i = 0;
        boolean attached = false;
        // Sends dot indexes 0,1,2,3,0,... every 500 ms until the loading view is hidden, no
        // longer VISIBLE, or removed from the window it was attached to.
        while ((!this.loading.hidden) && (this.loading.getVisibility() == 0)) {
            if (this.loading.getWindowToken() != null)
                attached = true;
            else if (attached)
                break;
            this.loading.handler.sendEmptyMessage(i);
            if (i == 3)
                i = 0;
            else
                i++;
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
