package com.selvabex.player;

/**
 * 播放音乐的接口
 */
public interface IPlayer {
    /**
     * 播放
     * @param url 音频文件url
     */
    void play(String url);
    /**
	 * 暂停播放
	 */
	 void pause();

	/**
	 * 停止播放
	 */
	void stop();

}
