// A stand-in for the Pelvario web API, written from the SDK's calls: only the
// resources and answers that Pelvario_SDK uses, under /api/v1/. Its accounts
// and first players come from pelvario-data.json; what the SDK creates is kept
// in memory while it runs. Start: node stubs/pelvario-api.js [port] (default 8000).
'use strict';
const http = require('http');
const path = require('path');
const crypto = require('crypto');

const data = require(path.join(__dirname, 'pelvario-data.json'));
const tutors = data.tutors.map((t) => ({ ...t }));
const players = data.players.map((p) => ({ ...p }));
const gameplays = new Map();
let nextGameplayId = 1;

const newId = (list) => list.reduce((max, item) => Math.max(max, item.id), 0) + 1;
const newUUID = () => crypto.randomUUID().replace(/-/g, '');
const playerJSON = (p) => ({
	id: p.id, nickname: p.nickname, months: p.months, player_uuid: p.player_uuid,
	sex: p.sex, tutor: '/api/v1/tutor/' + p.tutor + '/',
});
const tutorIdOf = (uri) => Number(String(uri).split('/').filter((part) => part).pop());

function route(method, resource, query, body) {
	switch (method + ' ' + resource) {
	case 'GET contentapp':
		return [200, { objects: data.contentapps.filter((c) => c.uuid === query.get('contentapp_uuid')).map((c) => ({ id: c.id })) }];
	case 'POST user/login': {
		const tutor = tutors.find((t) => t.username !== undefined && t.username === body.username && t.password === body.password);
		if (!tutor) return [401, { error: 'username and password do not match' }];
		return [200, { profile: { id: tutor.id, userprofile_uuid: tutor.userprofile_uuid, sex: tutor.sex } }];
	}
	case 'GET user/logout':
		return [200, {}];
	case 'GET player': {
		const found = query.has('player_uuid')
			? players.filter((p) => p.player_uuid === query.get('player_uuid'))
			: players.filter((p) => String(p.tutor) === query.get('tutor'));
		return [200, { objects: found.map(playerJSON) }];
	}
	case 'POST player': {
		if (typeof body.nickname !== 'string' || !(body.months > 0)) return [400, { error: 'nickname and months are needed' }];
		let tutor;
		if (body.tutor !== undefined) {
			tutor = tutors.find((t) => t.id === tutorIdOf(body.tutor));
			if (!tutor) return [404, { error: 'tutor not found' }];
			if (players.some((p) => p.tutor === tutor.id && p.nickname === body.nickname)) {
				return [403, { error: 'the tutor already has a player with this nickname' }];
			}
		} else {
			tutor = { id: newId(tutors), userprofile_uuid: newUUID(), sex: 'U' };
			tutors.push(tutor);
		}
		const player = { id: newId(players), nickname: body.nickname, months: body.months, player_uuid: newUUID(), sex: body.sex || 'U', tutor: tutor.id };
		players.push(player);
		return [201, playerJSON(player)];
	}
	case 'POST gameplay/uuid': {
		if (!body.gameplay_uuid) return [400, { error: 'gameplay_uuid is needed' }];
		if (!players.some((p) => p.player_uuid === body.player_uuid)) return [404, { error: 'player not found' }];
		const gameplay = { id: nextGameplayId++, ...body, finished: false };
		gameplays.set(body.gameplay_uuid, gameplay);
		return [201, { id: gameplay.id }];
	}
	case 'POST gameplay/uuid/finish': {
		const gameplay = gameplays.get(body.gameplay_uuid);
		if (!gameplay) return [404, { error: 'gameplay not found' }];
		gameplay.finished = true;
		return [200, {}];
	}
	case 'POST rawdata': {
		const missing = [];
		if (!players.some((p) => p.player_uuid === body.player_uuid)) missing.push('a known player_uuid');
		if (typeof body.data !== 'object' || body.data === null) missing.push('data');
		if (body.content_subtype === 'video') {
			if (!body.content_uuid) missing.push('content_uuid');
		} else if (body.content_subtype === 'game' || body.content_subtype === 'ebook') {
			if (!gameplays.has(body.gameplay_uuid)) missing.push('a known gameplay_uuid');
		} else {
			missing.push('content_subtype game, ebook or video');
		}
		if (missing.length > 0) return [400, { error: 'missing: ' + missing.join(', ') }];
		console.log('RAWDATA ' + JSON.stringify(body));
		return [201, {}];
	}
	}
	return [404, { error: 'no such resource' }];
}

function answer(req, body) {
	const url = new URL(req.url, 'http://127.0.0.1');
	const prefix = '/api/v1/';
	if (!url.pathname.startsWith(prefix)) return [404, { error: 'no such resource' }];
	const q = url.searchParams;
	if (!data.developers.some((d) => d.api_username === q.get('api_username') && d.api_key === q.get('api_key'))) {
		return [401, { error: 'api_username or api_key unknown' }];
	}
	let resource = url.pathname.slice(prefix.length).replace(/\/+$/, '');
	let parsed = {};
	if (req.method === 'POST' && body.length > 0) {
		try {
			parsed = JSON.parse(body);
		} catch (e) {
			return [400, { error: 'the body is not JSON' }];
		}
	}
	const tutorMatch = /^tutor\/(\d+)$/.exec(resource);
	if (req.method === 'GET' && tutorMatch) {
		const tutor = tutors.find((t) => t.id === Number(tutorMatch[1]));
		if (!tutor) return [404, { error: 'tutor not found' }];
		return [200, { id: tutor.id, sex: tutor.sex, userprofile_uuid: tutor.userprofile_uuid }];
	}
	return route(req.method, resource, q, parsed);
}

const port = Number(process.argv[2] || 8000);
http.createServer((req, res) => {
	let body = '';
	req.setEncoding('utf8');
	req.on('data', (chunk) => { body += chunk; });
	req.on('end', () => {
		const [status, json] = answer(req, body);
		console.log(req.method + ' ' + req.url.split('?')[0] + ' ' + status);
		res.writeHead(status, { 'Content-Type': 'application/json' });
		res.end(JSON.stringify(json));
	});
}).listen(port, '127.0.0.1', () => console.log('Pelvario API stand-in listening on 127.0.0.1:' + port));
