package com.daltedex.smartinput;

class ActionParams {
    int axis; //axis that gets maximum offset
    int minOffset;
    int actionDuration;
    int shakeDuration;
    int holderSize;
    int maxIdleDuration;
}
