package com.brivitro.version.manager.config.strategy;

/**
 * 更新内容策略
 *
 */
public interface Strategy {
}
