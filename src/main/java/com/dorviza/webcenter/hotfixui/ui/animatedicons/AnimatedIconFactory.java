package com.dorviza.webcenter.hotfixui.ui.animatedicons;

public class AnimatedIconFactory {

    public static AnimatedIcon create(AnimatedIconEnum type){
        if (type == AnimatedIconEnum.SUCCESS)
            return new AnimatedIconSuccess();
        else if (type == AnimatedIconEnum.FAILURE)
            return new AnimatedIconFailure();
        else if (type == AnimatedIconEnum.WORKING)
            return new AnimatedIconWorking();

        return new AnimatedIconTodo();
    }

}
