/*
 * Pairs a session id with stream source and sink references for its remote messages.
 */
package com.dorviza.webcenter.wstunnel.impl

import akka.stream.{SinkRef, SourceRef}

case class Connect(id: WWSSessionIdImpl, source : SourceRef[RemoteMsg], sink : SinkRef[RemoteMsg])
