/*
 * Supplies the GrayUpdateStrategy whose class-to-value map holds the gray-update settings.
 */
package com.brivitro.version.manager.config.strategy;

/**
 * 更新策略
 *
 */
public interface UpdateStrategy {
     GrayUpdateStrategy installGrayUpdateStrategy();
}
