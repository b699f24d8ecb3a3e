package com.galravex.lib.bean

/**
 * 游戏方的初始化参数
 */
class InitParameter
