package com.bratavio.platform.floatingwindow.ui.homescreen;

class ScaleOutTask implements Runnable{
    final DetailsPresenter owner;

    ScaleOutTask(DetailsPresenter owner1){
        owner = owner1;
    }

    @Override
    public void run() {
        // With no root view nothing animates, so ScaleOutListener never finishes the screen.
        if(owner.rootView!=null){
            owner.ramRow.animate().scaleX(0.7f)
                    .scaleY(0.7f)
                    .alpha(0.0f)
                    .setDuration(300L)
                    .setListener(new ScaleOutListener(this));
            // The result text shrinks further, to 0.5, over the same 300 ms.
            owner.resultText.animate().scaleX(0.5f)
                    .scaleY(0.5f)
                    .alpha(0.0f)
                    .setDuration(300L);
        }
    }
}
