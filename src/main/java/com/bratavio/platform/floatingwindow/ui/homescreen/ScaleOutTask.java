package com.bratavio.platform.floatingwindow.ui.homescreen;

class ScaleOutTask implements Runnable{
    final DetailsPresenter owner;

    ScaleOutTask(DetailsPresenter owner1){
        owner = owner1;
    }

    @Override
    public void run() {
        // With no anchor view nothing animates, so ScaleOutListener never shows the display.
        if(owner.anchorView!=null){
            owner.icon.animate().scaleX(0.7f)
                    .scaleY(0.7f)
                    .alpha(0.0f)
                    .setDuration(300L)
                    .setListener(new ScaleOutListener(this));
            // The shadow shrinks further, to 0.5, over the same 300 ms.
            owner.shadow.animate().scaleX(0.5f)
                    .scaleY(0.5f)
                    .alpha(0.0f)
                    .setDuration(300L);
        }
    }
}
