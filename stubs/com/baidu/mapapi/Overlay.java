/*
 * Stand-in for the Baidu map SDK's map overlay base (com.baidu.mapapi.Overlay).
 */
package com.baidu.mapapi;

public class Overlay {
}
