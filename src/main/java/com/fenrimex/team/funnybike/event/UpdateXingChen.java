/*
 * Empty event type with no fields; its class alone identifies the event.
 */
package com.fenrimex.team.funnybike.event;

public class UpdateXingChen {
}
