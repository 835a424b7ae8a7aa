/*
 * The pod controller that the PodController plugin builds on its first call. Its state lives in
 * PodControllerConfig and in the event buses, whose last event the main screen's overlay shows.
 */
package controller

class PodController
